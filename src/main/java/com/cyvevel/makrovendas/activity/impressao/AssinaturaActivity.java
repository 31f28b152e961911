/*
 * Collects a handwritten signature on a full-screen view and hands it back to the calling screen.
 * Confirm puts the signature's bytes in the result Intent, Clear wipes the drawing so the user can
 * sign again, and Cancel closes without setting a result.
 */
package com.cyvevel.makrovendas.activity.impressao;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.cyvevel.makrovendas.R;
import com.cyvevel.makrovendas.util.CaptureSignatureView;

/**
 * The three buttons each act only on the shared signatureView; the signature is read only at the
 * moment Confirm is tapped.
 */
public class AssinaturaActivity extends Activity {

    private CaptureSignatureView signatureView;
    private Button btnConfirmar, btnLimparAssinatura, btnCancelarAssinatura;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.assinatura);

        signatureView = (CaptureSignatureView) findViewById(R.id.capSignView);

        btnConfirmar = (Button) findViewById(R.id.btnConfirmarAssinatura);
        btnLimparAssinatura = (Button) findViewById(R.id.btnLimparAssinatura);
        btnCancelarAssinatura = (Button) findViewById(R.id.btnCancelarAssinatura);

        btnConfirmar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Return the captured signature bytes to the caller
                Intent data = new Intent();
                data.putExtra("bytesAssinatura", signatureView.getBytes());
                // The result code is the literal 1, not RESULT_OK (-1), so the caller must check
                // for 1 to find the signature extra.
                setResult(1, data);
                finish();

            }
        });

        btnLimparAssinatura.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The activity stays open after clearing, so the user can redraw and then confirm.
                signatureView.clear();

            }
        });

        btnCancelarAssinatura.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // No setResult call here, so the caller receives the default RESULT_CANCELED with
                // no data.
                finish();

            }
        });
    }
}
