package com.cyvevel.makrovendas.util.printer;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;

/**
 * Bluetooth printer link over the serial port profile (SPP RFCOMM). connect() returns at once and
 * connects on a worker thread; the listener is always called on the main thread.
 */
public class BluetoothPrinter {

	private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	public interface Listener {
		void onConnecting();

		void onConnectionFailed(String message);

		void onConnected();

		void onConnectionCancelled();

		void onDisconnected();
	}

	private final Listener listener;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private BluetoothSocket pending;
	private BluetoothSocket socket;
	private OutputStream output;

	public BluetoothPrinter(Listener listener) {
		this.listener = listener;
	}

	public synchronized boolean isConnected() {
		return socket != null;
	}

	public void connect(BluetoothDevice device) throws PrinterException {
		final BluetoothSocket novo;
		synchronized (this) {
			if (socket != null || pending != null) {
				throw new PrinterException("Impressora já conectada ou conectando.");
			}
			try {
				novo = device.createRfcommSocketToServiceRecord(SPP_UUID);
			} catch (IOException e) {
				throw new PrinterException("Não foi possível criar a conexão com a impressora.", e);
			}
			pending = novo;
		}
		handler.post(new Runnable() {
			public void run() {
				listener.onConnecting();
			}
		});
		new Thread(new Runnable() {
			public void run() {
				BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
				if (adapter != null) {
					adapter.cancelDiscovery();
				}
				try {
					novo.connect();
					OutputStream out = novo.getOutputStream();
					synchronized (BluetoothPrinter.this) {
						if (pending != novo) {
							// disconnect() was called meanwhile and already reported it.
							closeQuietly(novo);
							return;
						}
						pending = null;
						socket = novo;
						output = out;
					}
					handler.post(new Runnable() {
						public void run() {
							listener.onConnected();
						}
					});
				} catch (final IOException e) {
					closeQuietly(novo);
					synchronized (BluetoothPrinter.this) {
						if (pending != novo) {
							return;
						}
						pending = null;
					}
					handler.post(new Runnable() {
						public void run() {
							listener.onConnectionFailed(e.getMessage());
						}
					});
				}
			}
		}).start();
	}

	public void write(byte[] bytes) throws PrinterException {
		OutputStream out;
		synchronized (this) {
			out = output;
		}
		if (out == null) {
			throw new PrinterException("Impressora não conectada.");
		}
		try {
			out.write(bytes);
			out.flush();
		} catch (IOException e) {
			throw new PrinterException("Erro ao enviar dados para a impressora.", e);
		}
	}

	public void disconnect() throws PrinterException {
		BluetoothSocket cancelado;
		BluetoothSocket atual;
		synchronized (this) {
			cancelado = pending;
			atual = socket;
			pending = null;
			socket = null;
			output = null;
		}
		if (cancelado != null) {
			closeQuietly(cancelado);
			handler.post(new Runnable() {
				public void run() {
					listener.onConnectionCancelled();
				}
			});
		}
		if (atual != null) {
			try {
				atual.close();
			} catch (IOException e) {
				throw new PrinterException("Erro ao desconectar a impressora.", e);
			} finally {
				handler.post(new Runnable() {
					public void run() {
						listener.onDisconnected();
					}
				});
			}
		}
	}

	private static void closeQuietly(BluetoothSocket s) {
		try {
			s.close();
		} catch (IOException e) {
			// nothing left to release
		}
	}
}
