package com.cyvevel.makrovendas.model;

/**
 * Signature image record. Until set, code and sequence are 0 and confirmation, imageBase64
 * and type are null. Confirmation takes SIM, NAO or ERRO, and type takes VENDA or DEBITO.
 */
public class Payment {
        public Response confirmation;
        private int code;
        private long sequence;
        private String imageBase64;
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

    public void setImageBase64(String imageBase64) {
        this.imageBase64 = imageBase64;
    }

    public long getSequence() {
        return sequence;
    }

    public PaymentType getType() {
        return type;
    }

    public String getImageBase64() {
        return imageBase64;
    }



    public Response getConfirmation() {
        return confirmation;
    }
}
