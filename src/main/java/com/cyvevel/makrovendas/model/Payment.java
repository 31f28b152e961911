package com.cyvevel.makrovendas.model;

/**
 * Plain holder for a payment result. Until set, code and sequence are 0 and confirmation, message
 * and type are null. Confirmation takes SIM, NAO or ERRO, and type takes VENDA or DEBITO.
 */
public class Payment {
        public Response confirmation;
        private int code;
        private long sequence;
        private String message;
        private PaymentType type;
        public enum Response{  SIM,NAO,ERRO }
        public enum PaymentType{  VENDA,DEBITO  }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setSequence(long sequence) {
        this.sequence = sequence;
    }

    public void setType(PaymentType type) {
        this.type = type;
    }


    public void setConfirmation(Response confirmation) {
        this.confirmation = confirmation;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public long getSequence() {
        return sequence;
    }

    public PaymentType getType() {
        return type;
    }

    public String getMessage() {
        return message;
    }



    public Response getConfirmation() {
        return confirmation;
    }
}
