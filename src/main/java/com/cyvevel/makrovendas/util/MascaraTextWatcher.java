package com.cyvevel.makrovendas.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Input mask: each '#' of the mask takes a digit, every other character of the mask is copied.
 * For example "##.###.###/####-##" (CNPJ), "###.###.###-##" (CPF), "#####-###" (CEP).
 */
public class MascaraTextWatcher {

	public static TextWatcher insert(final String mascara, final EditText campo) {
		return new TextWatcher() {
			private boolean isUpdating;

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (isUpdating) return;
				String digitos = s.toString().replaceAll("[^0-9]", "");
				StringBuilder texto = new StringBuilder();
				int i = 0;
				for (char m : mascara.toCharArray()) {
					if (i >= digitos.length()) break;
					if (m == '#') {
						texto.append(digitos.charAt(i++));
					} else {
						texto.append(m);
					}
				}
				isUpdating = true;
				campo.setText(texto.toString());
				campo.setSelection(texto.length());
				isUpdating = false;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		};
	}

	public static TextWatcher criar(String mascara, EditText campo) {
		return insert(mascara, campo);
	}

	public static TextWatcher create(String mascara, EditText campo) {
		return insert(mascara, campo);
	}
}
