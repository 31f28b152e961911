/*
 * Prints either a sales order or an installment receipt on a Bluetooth printer, as a 60-column
 * matrix layout or a thermal layout built with the EscPosCommands constants, picked by radio
 * button, and can attach a customer signature. onCreate reads the order or installment codes from
 * the launching Intent, loads the data, looks up a stored signature and wires the Bluetooth views,
 * buttons and broadcast receiver. Each print method opens the link through connectPrinter, streams
 * text in chunks with short sleeps between them, then calls connectPrinter again, which closes the
 * link because that method toggles the connection. Signatures return from AssinaturaActivity
 * through onActivityResult and are stored as Base64 under a type and sequence key that onCreate
 * builds the same way.
 */
package com.cyvevel.makrovendas.activity.impressao;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Bundle;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvevel.makrovendas.R;
import com.cyvevel.makrovendas.dao.ConfigDao;
import com.cyvevel.makrovendas.dao.CustomerService;
import com.cyvevel.makrovendas.dao.InstallmentService;
import com.cyvevel.makrovendas.dao.SalesOrderService;
import com.cyvevel.makrovendas.dao2.ImagemBase64Dao;
import com.cyvevel.makrovendas.activity.MainActivity;
import com.cyvevel.makrovendas.model.Cliente;
import com.cyvevel.makrovendas.model.Parcela;
import com.cyvevel.makrovendas.model.Payment;
import com.cyvevel.makrovendas.model.Payment.PaymentType;
import com.cyvevel.makrovendas.model.Payment.Response;
import com.cyvevel.makrovendas.model.SaleItem;
import com.cyvevel.makrovendas.model.Sale;
import com.cyvevel.makrovendas.model.Refund;
import com.cyvevel.makrovendas.util.printer.BitmapPrinter;
import com.cyvevel.makrovendas.util.printer.PrinterException;
import com.cyvevel.makrovendas.util.printer.BluetoothPrinter;
import com.cyvevel.makrovendas.util.printer.EscPosCommands;
import com.cyvevel.makrovendas.util.DateUtils;
import com.cyvevel.makrovendas.util.DialogUtil;
import com.cyvevel.makrovendas.util.TextUtil;
import com.cyvevel.makrovendas.util.SessionUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

public class ImpressaoActivity extends Activity {

	/**
	 * Shown by the receiver when discovery starts and dismissed when it finishes or when its
	 * Cancel button also cancels discovery; connectDialog is shown and dismissed only by the
	 * BluetoothPrinter listener callbacks.
	 */
	private ProgressDialog scanDialog;
	private ProgressDialog connectDialog;

	private TextView selectPrinterText;
	private EditText receiptValueField;
	private TextView receiptValueLabel;
	private Button enableButton;
	private Button connectButton;
	private Button printButton;
	private Spinner printerSpinner;
	private Button signButton;
	private RadioButton matrixRadio;
	private RadioButton thermalRadio;
	private BluetoothAdapter bluetoothAdapter;
	private BluetoothPrinter printerConnection;
	/**
	 * Kept index-aligned with the spinner entries from getDeviceNames, because connectPrinter maps
	 * the spinner position straight back into this list; the receiver swaps in a new list when
	 * discovery starts, so the alignment only holds again after updateDeviceList.
	 */
	private ArrayList<BluetoothDevice> devices = new ArrayList<BluetoothDevice>();
	private ImageView signatureImage;
	/**
	 * Null means no signature, and the print methods then print an underscore line for a hand
	 * signature; a non-null value only selects the image branch, since the printed image is
	 * rendered from signatureImage, not from these bytes.
	 */
	private byte[] signatureBytes;

	public enum PrintType {
		PRINT_PEDIDO, PRINT_RECIBO;
	}

	/**
	 * Set in onCreate and used to pick the signature key: VENDA with codPedido, or DEBITO with the
	 * joined installment codes.
	 */
	private PrintType printType;
	private Sale pedido;
	/**
	 * These three codes come from Intent extras that default to 0, so a value above 0 marks which
	 * print mode was requested.
	 */
	private long codPedido;
	private long codPedidoRecibo;
	private long codParcelaRecibo;
	private Parcela recibo;
	/**
	 * Stored signature record, loaded in onCreate and changed and saved in onActivityResult.
	 */
	private Payment assinatura;
	private Refund empresa;
	private Cliente cliente;

	/**
	 * Centraliza o texto, dependendo do tamanho da linha
	 */
	private String centerText(int columns, String text) {
		String ret = "";
		try {
			text = text.trim();
			// quantidade de espaços antes (e depois) do texto
			int qtdEspacosFrente = (columns - text.length()) / 2;
			String espacoFrente = "";
			for (int i = 0; i < qtdEspacosFrente; i++) {
				espacoFrente += " ";
			}
			// The same padding goes on both sides, so the result is exactly columns wide only when
			// columns minus length is even: "123" in 10 columns comes out 9 characters long.
			ret = espacoFrente + text + espacoFrente;
		} catch (Exception err) {
			err.printStackTrace();
			// despreza os calculos, n foi possivel obter os dados corretamente
			ret = " " + text + " ";
		}
		return ret;
	}

	/**
	 * Alinha à direita, completando à esquerda com o texto de preenchimento.
	 */
	private String padLeft(String pad, int colunas, String text) {
		String ret = "";
		// Example: padLeft(" ", 8, "12345") adds 3 spaces to give an 8-character right-aligned
		// field; a text of 8 or more characters gets no padding, and a pad longer than one
		// character repeats per missing column.
		int totalC = colunas - text.length();
		for (int i = 0; i < totalC; i++) {
			ret = ret + pad;
		}
		return ret + text;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item id 1 is the value onOptionsItemSelected switches on to start discovery.
		MenuItem item = menu.add(Menu.NONE, 1, Menu.NONE, "Scan");
		item.setTitle("Scan");
		item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 1:
			if (bluetoothAdapter != null) {
				// Results arrive asynchronously through bluetoothReceiver as discovery-started,
				// device-found and discovery-finished broadcasts.
				bluetoothAdapter.startDiscovery();
			}
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	private void updateDeviceList() {
		// Only bonded devices are listed; this rebuild replaces anything the receiver added during
		// discovery.
		Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
		devices.clear();
		if (pairedDevices != null) {
			devices.addAll(pairedDevices);
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner, getDeviceNames(devices));
		adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
		printerSpinner.setAdapter(adapter);
		printerSpinner.setSelection(0);
		// Printing is allowed only when at least one device is listed, because connectPrinter
		// reads the device at the selected position.
		if (devices.size() > 0) {
			printButton.setEnabled(true);
		} else {
			printButton.setEnabled(false);
		}
	}

	private void pairDevice(BluetoothDevice device) throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
		try {
			// createBond is reached by reflection; any failure is printed and rethrown, and
			// connectPrinter turns it into a toast and a false result.
			Class<?> btDev = Class.forName("android.bluetooth.BluetoothDevice");
			Method createBondMethod = btDev.getMethod("createBond");

			createBondMethod.invoke(device);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

	private void showToast(String message) {
		Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
	}

	// Status Change Events
	private void showBluetoothDisabled() {
		showToast("Bluetooth disabled");
		enableButton.setVisibility(View.VISIBLE);
		printerSpinner.setVisibility(View.GONE);
		printButton.setVisibility(View.GONE);
		selectPrinterText.setVisibility(View.GONE);
	}

	private void showBluetoothEnabled() {
		showToast("Bluetooth enabled");
		enableButton.setVisibility(View.GONE);
		printerSpinner.setVisibility(View.VISIBLE);
		printButton.setVisibility(View.VISIBLE);
		selectPrinterText.setVisibility(View.VISIBLE);
	}

	private void showBluetoothUnsupported() {
		showToast("Bluetooth is unsupported by this device");
		printButton.setEnabled(false);
		printerSpinner.setEnabled(false);
	}

	private void showConnected() {
		showToast("Connected");
		connectButton.setText("Desconectar");
		// Printing is enabled here only when a device list exists, matching the check in
		// updateDeviceList.
		if (devices != null && devices.size() != 0) {
			printButton.setEnabled(true);
		} else {
			printButton.setEnabled(false);
		}
		// The spinner is locked while connected so the selected position keeps pointing at the
		// connected device, which the closing connectPrinter call reuses.
		printerSpinner.setEnabled(false);
	}

	private void showDisconnected() {
		showToast("Disconnected");
	}

	/**
	 * Toggles the link to the device selected in the spinner: connects when not connected,
	 * otherwise disconnects. It returns false only for an empty device list or a failed pairing;
	 * after that it returns true even when connect or disconnect threw, since those exceptions are
	 * only printed.
	 */
	private boolean connectPrinter() {
		boolean connected = false;
		if (devices == null || devices.size() == 0) {
			connected = false;
		} else {
			BluetoothDevice selectedDevice = devices.get(printerSpinner.getSelectedItemPosition());
			// An unbonded device is paired first, and the 5 second sleep gives the bond time to
			// form before the connect attempt below.
			if (selectedDevice.getBondState() == BluetoothDevice.BOND_NONE) {
				try {
					pairDevice(selectedDevice);
					Thread.sleep(5000);
				} catch (Exception e) {
					showToast("Failed to pair device");
					return false;
				}
			}
			try {
				// The toggle is what the print methods depend on: their first call connects and
				// their last call disconnects.
				if (!printerConnection.isConnected()) {
					printerConnection.connect(selectedDevice);
					// This 5 second wait follows the connect so the writes a print method issues
					// next reach an open link; it blocks whichever thread called, which from the
					// click listeners is the UI thread.
					Thread.sleep(5000);
				} else {
					printerConnection.disconnect();
					showDisconnected();
				}
			} catch (PrinterException e) {
				e.printStackTrace();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			connected = true;
		}
		return connected;
	}

	/**
	 * Write failures are only printed, so a print run carries on through the remaining chunks even
	 * after the link drops.
	 */
	private void sendBytes(byte[] bytes) {
		try {
			printerConnection.write(bytes);
		} catch (PrinterException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Two passes: the first sums the chunk lengths to size the array, the second copies each chunk
	 * in order; an empty list gives a zero-length array.
	 */
	private static byte[] concatBytes(List<byte[]> list) {
		int totLenght = 0;
		for (int i = 0; i < list.size(); i++) {
			totLenght += list.get(i).length;
		}
		byte[] tmp = new byte[totLenght];
		int cur = 0;
		for (int i = 0; i < list.size(); i++) {
			System.arraycopy(list.get(i), 0, tmp, cur, list.get(i).length);
			cur += list.get(i).length;
		}
		return tmp;
	}

	/**
	 * Envia o Pedido pra impressão matricial
	 */
	private void printPedidoMatrix() {
		if (!connectPrinter()) {
			return;
		}

		List<byte[]> bytes = new ArrayList<byte[]>();
		String nomeEmpresa = MainActivity.empresa.getNomeFantasia().trim();
		// The matrix page is 60 columns wide; example: a 20-character trade name gets (60 - 20) /
		// 2 = 20 spaces on each side.
		int meioFolha = 60;
		meioFolha = (meioFolha - nomeEmpresa.length()) / 2;
		String espacos = "";
		for (int i = 0; i < meioFolha; i++) {
			espacos += " ";
		}
		// 1
		bytes.add(("\n" + espacos + nomeEmpresa + espacos + "\n\n").getBytes());
		// The matrix header prints the current date, while the thermal layout prints the sale
		// date.
		bytes.add(("PEDIDO DE VENDA: " + pedido.getId() + "                       " + DateUtils.formatDate(new Date()) + "\n").getBytes());
		bytes.add("NAO E DOCUMENTO FISCAL, NAO VALIDO C/ GARANTIA DE MERCADORIA\n".getBytes());
		bytes.add("------------------------------------------------------------\n".getBytes());
		bytes.add(("CLIENTE: " + pedido.getCustomer().getCodigoCliente() + " - "
					+ pedido.getCustomer().getNome() + "\n").getBytes());
		bytes.add(("FANTASIA: "+ pedido.getCustomer().getNomeFantasia()+ "\n").getBytes());
		bytes.add(("R: " + pedido.getCustomer().getEndereco() + "\n").getBytes());
		bytes.add((pedido.getCustomer().getVendedor().getNome() + " - "
				+ pedido.getCustomer().getUnidade().getDescricao() + "\n").getBytes());
		bytes.add((pedido.getCustomer().getTelefone() + "\n").getBytes());
		bytes.add("------------------------------------------------------------\n".getBytes());
		bytes.add("CODIGO   UN   DESCRICAO_____________________________________\n".getBytes());
		bytes.add("QUANTIDADE   x   UNITARIO          =          SUBTOTAL______\n".getBytes());
		sendBytes(concatBytes(bytes));
		// 2
		for (SaleItem p : pedido.getItems()) {
			try {
				// Each item is sent as its own chunk after an 800 ms pause, spacing the writes out
				// between chunks.
				Thread.sleep(800);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			bytes = new ArrayList<byte[]>();
			// The product id is zero-padded to six digits: 42 becomes "000042".
			String codigo = new DecimalFormat("000000").format(p.getProductId());
			// The volume goes through its string form and parseDouble so formatMoney gets a double
			// whatever numeric type getVolume returns.
			String quantidade = SessionUtil.formatMoney(Double.parseDouble(p.getVolume() + ""));
			// Quantity, unit price and subtotal are right-aligned in 10, 8 and 14 columns to sit
			// under the header columns.
			quantidade = padLeft(" ", 10, quantidade);
			String unitario = padLeft(" ", 8, SessionUtil.formatMoney(p.getSalePrice()));
			String subtotal = padLeft(" ", 14, SessionUtil.formatMoney(p.getSubtotal()));
			bytes.add((codigo + "   " + (p.getProduct() == null ? "??" : p.getProduct().getUnidade()) + "   " + p.getDescription() + "\n").getBytes());
			bytes.add((quantidade + "       " + unitario + "          =          " + subtotal + "\n").getBytes());
			sendBytes(concatBytes(bytes));
		}
		// 3
		bytes = new ArrayList<byte[]>();
		// Each total line is padded to the full 60 columns, with no newline after it.
		bytes.add(padLeft(" ", 60, "TOTAL PRODUTOS:      " + SessionUtil.formatMoney(pedido.getTotal())).getBytes());
		bytes.add(padLeft(" ", 60, "TOTAL DA VENDA:      " + SessionUtil.formatMoney(pedido.getTotal())).getBytes());
		bytes.add("------------------------------------------------------------\n\n\n\n\n\n".getBytes());
		if (signatureBytes == null) {
			bytes.add("ASS.:_______________________________________________________".getBytes());
			bytes.add("     _______________________________________________________\n\n\n\n\n\n\n\n\n\n\n\n".getBytes());
		} else {
			View view = signatureImage;
			// Renders the signature view at its current size into an ARGB bitmap; the view must be
			// laid out with a non-zero size, because createBitmap rejects zero dimensions.
			Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas bitmapCanvas = new Canvas(bitmap);
			view.layout(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
			view.draw(bitmapCanvas);
			// The rendered bitmap is turned into printer bytes and sent in the same chunk as the
			// trailing blank lines.
			byte[] data = BitmapPrinter.toPrinterBytes(bitmap, 80.0F);
			bytes.add(data);
			bytes.add("\n\n\n\n\n\n".getBytes());
		}
		sendBytes(concatBytes(bytes));

		try {
			Thread.sleep(800);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// The link is open at this point, so this call takes the disconnect branch of
		// connectPrinter.
		connectPrinter(); // disconnect
	}

	/**
	 * Envia o Pedido pra impressão térmica
	 */
	private void printPedidoThermal() {
		if (!connectPrinter()) {
			return;
		}
		List<byte[]> bytes = new ArrayList<byte[]>();
		String nomeEmpresa = MainActivity.empresa.getNomeFantasia().trim();
		// Mode and centering commands go ahead of the trade name in the first chunk so the name
		// prints centered in normal mode.
		bytes.add(EscPosCommands.NORMAL_MODE); // MODO NORMAL
		bytes.add(EscPosCommands.ALIGN_CENTER); // CENTRALIZA
		bytes.add((nomeEmpresa + "\n\n").getBytes());
		sendBytes(concatBytes(bytes));
		// 1
		bytes = new ArrayList<byte[]>();
		// The condensed font and line commands are sent as separate writes before the header
		// chunk.
		sendBytes(EscPosCommands.CONDENSED_FONT); // LETRA COMPRIMIDA
		sendBytes(EscPosCommands.CONDENSED_LINE); // LINHA COMPRIMIDA
		bytes.add(("PEDIDO DE VENDA: " + pedido.getId() + "\n").getBytes());
		bytes.add(("DATA: " + DateUtils.formatDate(pedido.getSaleDate()) + "\n").getBytes());
		bytes.add("NAO E DOCUMENTO FISCAL,\nNAO VALIDO C/ GARANTIA DE MERCADORIA\n".getBytes());
		bytes.add("---------------------------------------------------------\n".getBytes());
		bytes.add(("CLIENTE:  " + pedido.getCustomer().getCodigoCliente() + " - "
					+ TextUtil.normalize(pedido.getCustomer().getNome()) + "\n").getBytes());
		bytes.add(("FANTASIA: " + TextUtil.normalize(pedido.getCustomer().getNomeFantasia())
					+ "\n").getBytes());
		bytes.add(("ENDERECO: " + pedido.getCustomer().getEndereco()
				+ " No." + pedido.getCustomer().getNumero() + "\n").getBytes());
		bytes.add((pedido.getCustomer().getVendedor().getNome() + " - "
				+ pedido.getCustomer().getUnidade().getDescricao() + "\n").getBytes());
		bytes.add(("TELEFONE: " + pedido.getCustomer().getTelefone() + "\n").getBytes());
		bytes.add("---------------------------------------------------------\n".getBytes());
		bytes.add("CODIGO   UN   DESCRICAO__________________________________\n".getBytes());
		bytes.add("QUANTIDADE   x   UNITARIO          =          SUBTOTAL___\n".getBytes());
		sendBytes(concatBytes(bytes));
		// 2
		for (SaleItem p : pedido.getItems()) {
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			bytes = new ArrayList<byte[]>();
			String codigo = new DecimalFormat("000000").format(p.getProductId());
			String quantidade = SessionUtil.formatMoney(Double.parseDouble(p.getVolume() + ""));
			quantidade = padLeft(" ", 8, quantidade);
			String unitario = padLeft(" ", 8, SessionUtil.formatMoney(p.getSalePrice()));
			String subtotal = padLeft(" ", 10, SessionUtil.formatMoney(p.getSubtotal()));
			String desc = p.getDescription().trim();
			// The description is cut to 43 characters before TextUtil.normalize runs.
			if (desc.length() > 43) {
				desc = desc.substring(0, 43);
			}
			desc = TextUtil.normalize(desc);
			bytes.add((codigo + "   " + (p.getProduct() == null ? "??" : p.getProduct().getUnidade()) + "   " + desc + "\n").getBytes());
			// The values line is sent between NORMAL_MODE and CONDENSED_LINE, so every item
			// repeats that switch and the next description line starts after CONDENSED_LINE.
			bytes.add(EscPosCommands.NORMAL_MODE);
			bytes.add((quantidade + "     " + unitario + "        =        " + subtotal + "\n").getBytes());
			bytes.add(EscPosCommands.CONDENSED_LINE);
			sendBytes(concatBytes(bytes));
		}
		// 3
		bytes = new ArrayList<byte[]>();
		// Totals are right-aligned in normal mode, then CONDENSED_LINE is sent again before the
		// separator.
		sendBytes(EscPosCommands.ALIGN_RIGHT);
		sendBytes(EscPosCommands.NORMAL_MODE);
		bytes.add(("\nTOTAL PRODUTOS: " + SessionUtil.formatMoney(pedido.getTotal())
				+ "\n").getBytes());
		bytes.add(("TOTAL DA VENDA: " + SessionUtil.formatMoney(pedido.getTotal())
				+ "\n").getBytes());
		bytes.add(EscPosCommands.CONDENSED_LINE);
		bytes.add("---------------------------------------------------------\n"
				.getBytes());
		sendBytes(concatBytes(bytes));
		// 4
		bytes = new ArrayList<byte[]>();
		// Centering is sent before the signature block, which is either an underscore line or the
		// label "ASS.:" followed by the rendered image.
		sendBytes(EscPosCommands.ALIGN_CENTER);
		if (signatureBytes == null) {
			bytes.add("ASS.:____________________________________________________"
					.getBytes());
			bytes.add("     ____________________________________________________\n\n\n\n"
					.getBytes());
		} else {
			View view = signatureImage;
			Bitmap bitmap = Bitmap.createBitmap(view.getWidth(),
					view.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas bitmapCanvas = new Canvas(bitmap);
			view.layout(view.getLeft(), view.getTop(), view.getRight(),
					view.getBottom());
			view.draw(bitmapCanvas);
			byte[] data = BitmapPrinter.toPrinterBytes(bitmap, 80.0F);
			bytes.add("ASS.:".getBytes());
			bytes.add(data);
			bytes.add("\n\n\n\n".getBytes());
		}
		sendBytes(concatBytes(bytes));

		try {
			Thread.sleep(800);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// Closes the link opened at the start, through the toggle in connectPrinter.
		connectPrinter(); // disconnect
	}

	private void printReciboMatrix() {
		try{
			// parseDouble accepts only a dot decimal; an empty or comma-formatted entry throws
			// NumberFormatException before the printer is connected, and the outer catch turns it
			// into an error dialog.
			String valor = SessionUtil.formatMoney(Double.parseDouble(receiptValueField.getText().toString()));
			// Connecting only after the value parses means a bad entry never opens the printer
			// link.
			if (!connectPrinter()) {
				return;
			}
			List<byte[]> bytes = new ArrayList<byte[]>();
			bytes.add(("\n" + centerText(60, MainActivity.empresa.getNomeFantasia()) +"\n\n")
					.getBytes());
			bytes.add("------------------------   RECIBO   ------------------------\n\n"
					.getBytes());
			bytes.add(("RECEBI DE: " + cliente.getNome() + "\n\n").getBytes());
			bytes.add(("A IMPORTANCIA DE: (R$" + valor + ")\n\n").getBytes());
			sendBytes(concatBytes(bytes));
			// ---
			try {
				Thread.sleep(800);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// ---
			bytes = new ArrayList<byte[]>();
			bytes.add("REFERENTE AO PAGAMENTO DE:\n".getBytes());
			bytes.add("PEDIDO    PARCELA     DATA VENCIMENTO      VALOR ORIGEM\n"
					.getBytes());
			// Column widths 10, 12, 21 and 12 add up to 55 characters; centerText comes out one
			// character short whenever a width minus the text length is odd, so a column can shift
			// left.
			bytes.add((centerText(10, "" + recibo.getCodigo())
					+ centerText(12, "" + recibo.getNumeroParcela())
					+ centerText(21,
							DateUtils.formatDate(recibo.getVencimento()))
					+ centerText(12,
							"R$" + SessionUtil.formatMoney(recibo.getValor()))
					+ "\n\n").getBytes());
			bytes.add("POR SER VERDADE, FIRMAMOS O PRESENTE RECIBO.                \n\n\n\n"
					.getBytes());
			bytes.add("____________________________________________________________\n"
					.getBytes());
			// Printed under the signature line, centered: the getReason value of the configuration
			// loaded in onCreate.
			bytes.add((centerText(60, empresa.getReason()) + "\n")
					.getBytes());
			bytes.add((centerText(
					60,
					DateUtils.formatDate(new Date())) + "\n\n\n\n\n\n\n\n\n")
					.getBytes());
			sendBytes(concatBytes(bytes));

			try {
				Thread.sleep(800);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			connectPrinter(); // disconnect
		} catch (Exception e) {
			DialogUtil.showError(e, "Erro ao Imprimir Recibo...", this);
		}
	}

	private void printReciboThermal() {
		try{
			String valor = SessionUtil.formatMoney(Double.parseDouble(receiptValueField.getText().toString()));
			if (!connectPrinter()) {
				return;
			}
			List<byte[]> bytes = new ArrayList<byte[]>();
			String nomeEmpresa = MainActivity.empresa.getNomeFantasia().trim();
			// Unlike the matrix receipt, the heading is sent as several separate writes: mode,
			// centering, name, then condensed font.
			sendBytes(EscPosCommands.NORMAL_MODE); // MODO NORMAL
			sendBytes(EscPosCommands.ALIGN_CENTER); // CENTRALIZA
			sendBytes((nomeEmpresa + "\n\n").getBytes());
			sendBytes(EscPosCommands.CONDENSED_FONT); // LETRA COMPRIMIDA
			bytes.add("-------------------- RECIBO --------------------\n\n"
					.getBytes());
			bytes.add(("RECEBI DE: " + cliente.getNome() + "\n\n").getBytes());
			bytes.add(("A IMPORTANCIA DE: (R$" + valor + ")\n\n").getBytes());
			sendBytes(concatBytes(bytes));
			// ---
			bytes = new ArrayList<byte[]>();
			bytes.add("REFERENTE AO PAGAMENTO DE:\n".getBytes());
			bytes.add("PEDIDO   PARCELA DATA VENCIMENTO  VALOR ORIG.  \n"
					.getBytes());
			// Narrower widths 8, 10, 16 and 12 (46 characters) fit the condensed thermal line.
			bytes.add((centerText(8, "" + recibo.getCodigo())
					+ centerText(10, "" + recibo.getNumeroParcela())
					+ centerText(16,
							DateUtils.formatDate(recibo.getVencimento()))
					+ centerText(12,
							"R$" + SessionUtil.formatMoney(recibo.getValor()))
					+ "\n\n").getBytes());

			bytes.add("POR SER VERDADE, FIRMAMOS O PRESENTE RECIBO.\n\n"
					.getBytes());
			sendBytes(concatBytes(bytes));
			// ---
			sendBytes(EscPosCommands.ALIGN_CENTER);
			bytes = new ArrayList<byte[]>();
			if (signatureBytes == null) {
				bytes.add("ASS.:____________________________________________________"
						.getBytes());
			} else {
				View view = signatureImage;
				Bitmap bitmap = Bitmap.createBitmap(view.getWidth(),
						view.getHeight(), Bitmap.Config.ARGB_8888);
				Canvas bitmapCanvas = new Canvas(bitmap);
				view.layout(view.getLeft(), view.getTop(), view.getRight(),
						view.getBottom());
				view.draw(bitmapCanvas);
				byte[] data = BitmapPrinter.toPrinterBytes(bitmap, 80.0F);
				bytes.add("ASS.:".getBytes());
				bytes.add(data);
				bytes.add("\n".getBytes());
			}
			sendBytes(concatBytes(bytes));
			// ---
			sendBytes("_______________________________________\n\n".getBytes());
			sendBytes((DateUtils.formatDate(new Date()) + "\n\n\n\n")
					.getBytes());
			// ---
			try {
				Thread.sleep(800);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			connectPrinter(); // disconnect
		} catch (Exception e) {
			DialogUtil.showError(e, "Erro ao Imprimir Recibo...", this);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a result code of 1 enters this branch, whatever the request code; the
		// Bluetooth-enable request 1000 returns RESULT_OK (-1) or RESULT_CANCELED (0), so it never
		// gets here.
		if (resultCode == 1) {
			signatureBytes = data.getByteArrayExtra("bytesAssinatura");
			// Salva a Assinatura
			String image64 = Base64.encodeToString(signatureBytes, Base64.NO_WRAP);
			assinatura.setImageBase64(image64);
			// Saving with NAO keeps the sign button enabled on the next load, since onCreate
			// disables it only for SIM.
			assinatura.setConfirmation(Response.NAO);
			if (printType == PrintType.PRINT_PEDIDO) {
				assinatura.setSequence(codPedido);
				assinatura.setType(PaymentType.VENDA);
			} else if (printType == PrintType.PRINT_RECIBO) {
				// The installment key joins the two codes as decimal text: order 123 and
				// installment 4 give "1234", so 1234; onCreate builds the same key to find it
				// again.
				assinatura.setSequence(Long.parseLong(codPedidoRecibo + "" + codParcelaRecibo));
				assinatura.setType(PaymentType.DEBITO);
			}
			// Banco de dados
			ImagemBase64Dao dao = ImagemBase64Dao.getInstance(this);
			// The button text chooses insert or update: onCreate sets "Editar Assinatura" once a
			// stored signature is found, and the insert branch sets it too, so later results
			// update the same record.
			if (signButton.getText().toString().equalsIgnoreCase("Assinatura")) {
				dao.insert(assinatura);
				// The in-memory record is replaced by the one read back by type and sequence, so
				// the next update works on the stored record.
				assinatura = dao.findByOrigemCodigo(assinatura.getType(),
						assinatura.getSequence());
				signButton.setText("Editar Assinatura");
			} else {
				dao.update(assinatura);
			}
			Bitmap bitmap = BitmapFactory.decodeByteArray(signatureBytes, 0,
					signatureBytes.length);
			signatureImage.setImageBitmap(bitmap);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.impressao_layout_main);
		connectButton = (Button) findViewById(R.id.btn_conectarImpressora);
		printButton = (Button) findViewById(R.id.btn_imprimir);
		printerSpinner = (Spinner) findViewById(R.id.spn_impressora);
		selectPrinterText = (TextView) findViewById(R.id.txt_SelectPrinter);
		enableButton = (Button) findViewById(R.id.btn_enable);
		receiptValueLabel = (TextView) findViewById(R.id.txt_valorRecibo);
		receiptValueField = (EditText) findViewById(R.id.edt_valorRecibo);
		thermalRadio = (RadioButton) findViewById(R.id.rbtn_tpImpressaoTermica);
		matrixRadio = (RadioButton) findViewById(R.id.rbtn_tpImpressaoMatricial);
		signButton = (Button) findViewById(R.id.btnAssinar);
		signatureImage = (ImageView) findViewById(R.id.imgAssinatura);
		codPedido = getIntent().getLongExtra("codPedido", 0);
		codPedidoRecibo = getIntent().getLongExtra("codPedidoRecibo", 0);
		codParcelaRecibo = getIntent().getLongExtra("codParcelaRecibo", 0);
		// When both order and installment codes are present, the order wins.
		if (codPedido > 0) {
			pedido = new SalesOrderService().loadOrder(codPedido, this);
			receiptValueLabel.setVisibility(View.GONE);
			receiptValueField.setVisibility(View.GONE);
			printType = PrintType.PRINT_PEDIDO;
			// An order with status ENVIADO cannot be signed, in any letter case.
			if (pedido.getStatus().equalsIgnoreCase("ENVIADO")) {
				signButton.setEnabled(false);
			} else {
				signButton.setEnabled(true);
			}
		} else if (codPedidoRecibo > 0) {
			// Parcela
			recibo = new InstallmentService().findInstallment(this,
					codPedidoRecibo, codParcelaRecibo);
			// Cliente
			cliente = new CustomerService().findCustomerById(recibo.getCodigoCliente(),
					this);
			// Empresa
			empresa = new ConfigDao().loadConfig(this);
			// The receipt value is prefilled with the installment value and focused, with the soft
			// keyboard requested, so the user can edit it before printing.
			receiptValueField.setText(recibo.getValor().toString());
			receiptValueField.requestFocus();
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(receiptValueField.findFocus(),
					InputMethodManager.SHOW_IMPLICIT);
			printType = PrintType.PRINT_RECIBO;
		} else {
			DialogUtil.showMessage("Não foi possivel obter os dados de impressão!",
					this);
			// finish only schedules the close; the rest of onCreate still runs, with printType
			// still null.
			this.finish();
		}
		// Assinatura
		try {
			// Banco de dados
			PaymentType tipoAssinatura;
			long codigoAssinatura;
			// This key must match the one onActivityResult saves under, or a stored signature is
			// never found.
			if (printType == PrintType.PRINT_PEDIDO) {
				tipoAssinatura = PaymentType.VENDA;
				codigoAssinatura = codPedido;
			} else {
				tipoAssinatura = PaymentType.DEBITO;
				codigoAssinatura = Long.parseLong(codPedidoRecibo + ""
						+ codParcelaRecibo);
			}
			assinatura = ImagemBase64Dao.getInstance(this).findByOrigemCodigo(
					tipoAssinatura, codigoAssinatura);
			// Assinatura
			if (assinatura.getImageBase64() != null) {
				signatureBytes = Base64.decode(assinatura.getImageBase64(),
						Base64.NO_WRAP);
				Bitmap bitmap = BitmapFactory.decodeByteArray(signatureBytes, 0,
						signatureBytes.length);
				signatureImage.setImageBitmap(bitmap);
				signButton.setText("Editar Assinatura");
				if (assinatura.getConfirmation() == Response.SIM) {
					signButton.setEnabled(false);
				} else {
					signButton.setEnabled(true);
				}
			}
		} catch (Exception ex) {
			assinatura = new Payment();
		}
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// Without an adapter, printerConnection is never created and the enable, connect and print
		// buttons get no listeners.
		if (bluetoothAdapter == null) {
			showBluetoothUnsupported();
		} else {
			if (!bluetoothAdapter.isEnabled()) {
				showBluetoothDisabled();
			} else {
				showBluetoothEnabled();
				updateDeviceList();
			}

			scanDialog = new ProgressDialog(this);
			scanDialog.setMessage("Scanning...");
			scanDialog.setCancelable(false);
			scanDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// Closing the scan dialog also stops discovery, which then ends with a
					// discovery-finished broadcast.
					bluetoothAdapter.cancelDiscovery();
				}
			});

			connectDialog = new ProgressDialog(this);
			connectDialog.setMessage("Connecting...");
			connectDialog.setCancelable(false);

			// The listener only drives the connect dialog and the status toasts; connectPrinter
			// does not wait on these callbacks.
			printerConnection = new BluetoothPrinter(new BluetoothPrinter.Listener() {
				@Override
				public void onConnecting() {
					connectDialog.show();
				}

				@Override
				public void onConnectionFailed(String message) {
					connectDialog.dismiss();
				}

				@Override
				public void onConnected() {
					connectDialog.dismiss();
					showConnected();
				}

				@Override
				public void onConnectionCancelled() {
					connectDialog.dismiss();
				}

				@Override
				public void onDisconnected() {
					showDisconnected();
				}
			});

			enableButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(
							BluetoothAdapter.ACTION_REQUEST_ENABLE);
					// The result of this request is not read in onActivityResult; the switch to on
					// arrives as ACTION_STATE_CHANGED in bluetoothReceiver.
					startActivityForResult(intent, 1000);
				}
			});

			connectButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The same button connects or disconnects, because connectPrinter toggles.
					connectPrinter();
				}
			});

			printButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The mode comes from the codes, not from printType, and the radio button
					// picks the thermal or matrix layout.
					if (codPedido > 0) {
						if (thermalRadio.isChecked())
							printPedidoThermal();
						else
							printPedidoMatrix();
					} else if (codPedidoRecibo > 0) {
						if (thermalRadio.isChecked())
							printReciboThermal();
						else
							printReciboMatrix();
					}
				}
			});
		}
		// The sign button is wired whatever the Bluetooth state, so a signature can be captured
		// even when printing is unavailable.
		signButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent signIntent = new Intent(getApplicationContext(),
						AssinaturaActivity.class);
				startActivityForResult(signIntent, 1);
			}
		});
		IntentFilter filter = new IntentFilter();
		filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		filter.addAction(BluetoothDevice.ACTION_FOUND);
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
		// Registered here and unregistered in onDestroy, so the receiver lives as long as the
		// activity.
		registerReceiver(bluetoothReceiver, filter);
	}

	private String[] getDeviceNames(ArrayList<BluetoothDevice> devices) {
		// A null list gives an empty array; otherwise names stay in list order so spinner
		// positions match device indexes.
		String[] ret = new String[0];
		if (devices != null) {
			int size = devices.size();
			ret = new String[size];
			for (int i = 0; i < size; ++i) {
				ret[i] = devices.get(i).getName();
			}
		}
		return ret;
	}

	private final BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
				int newState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
				if (newState == BluetoothAdapter.STATE_ON) {
					showBluetoothEnabled();
					updateDeviceList();
				} else if (newState == BluetoothAdapter.STATE_OFF) {
					showBluetoothDisabled();
				}
			} else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
				// A new empty list replaces the old one while the spinner still shows the old
				// names, until updateDeviceList runs when discovery finishes.
				devices = new ArrayList<BluetoothDevice>();
				scanDialog.show();
			} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
				scanDialog.dismiss();
				// The rebuild reloads bonded devices only, replacing the devices found during the
				// scan.
				updateDeviceList();
			} else if (BluetoothDevice.ACTION_FOUND.equals(action)) {
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				// Found devices are appended for the duration of the scan and reported with a
				// toast.
				devices.add(device);
				showToast("Found device " + device.getName());
			} else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
				int newState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR);
				if (newState == BluetoothDevice.BOND_BONDED) {
					showToast("Paired");
					// Once pairing completes this calls the toggle, which connects when the link
					// is closed and disconnects when it is open.
					connectPrinter();
				}
			}
		}
	};

	@Override
	public void onPause() {
		if (bluetoothAdapter != null) {
			if (bluetoothAdapter.isDiscovering()) {
				// Discovery is cancelled when the activity pauses so it does not keep running in
				// the background.
				bluetoothAdapter.cancelDiscovery();
			}
		}
		if (printerConnection != null) {
			try {
				// The link is closed on every pause; a failure while closing is only printed.
				printerConnection.disconnect();
			} catch (PrinterException e) {
				e.printStackTrace();
			}
		}
		super.onPause();
	}

	@Override
	public void onDestroy() {
		// Pairs with the registerReceiver call at the end of onCreate.
		unregisterReceiver(bluetoothReceiver);
		super.onDestroy();
	}
}
