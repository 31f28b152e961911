package com.cyvevel.makrovendas;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.cyvevel.makrovendas.activity.MainActivity;
import com.cyvevel.makrovendas.dao2.ClienteDao;
import com.cyvevel.makrovendas.dao2.DatabaseHelper;
import com.cyvevel.makrovendas.dao2.VendedorDao;
import com.cyvevel.makrovendas.model.Customer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubs.WebService;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Host of the tests: the app runs in Robolectric against this machine's MariaDB (makro_central,
 * makro_empresa, makro_convidado) and the stand-in web service, started here once per run.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected static final String DEVICE = "device-test";
	protected static final int SELLER = 7;
	protected static final String CENTRAL = "makro_central";
	protected static final String COMPANY = "makro_empresa";
	/** The company database of the app's guest licence (SessionUtil.getConfigUrl). */
	protected static final String GUEST = "makro_convidado";
	protected static final File IMAGES = new File("target/test-images");

	protected Application app;

	@Before
	public void setUpHost() throws Exception {
		if (System.getProperty("makro.ws") == null) {
			Properties config = new Properties();
			try (FileInputStream in = new FileInputStream("stubs/webservice.properties")) {
				config.load(in);
			}
			IMAGES.mkdirs();
			config.setProperty("images", IMAGES.getPath());
			WebService.start(config);
			System.setProperty("makro.ws", "started");
		}
		for (File f : IMAGES.listFiles()) f.delete();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		app = RuntimeEnvironment.getApplication();
		// INTERNET and ACCESS_NETWORK_STATE are normal permissions, granted at install
		shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
				Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.CALL_PHONE, Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN,
				Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
		Settings.Global.putInt(app.getContentResolver(), Settings.Global.AUTO_TIME, 1);
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE);
		// each test gets a new application and local database: forget the DAOs of the last one.
		// Some DAOs build their remote SQL from the licence's seller code when first loaded,
		// and LicencaDao its seed row from the device id.
		MainActivity.deviceId = DEVICE;
		if (MainActivity.licenca == null) {
			MainActivity.licenca = new Customer();
			MainActivity.licenca.setTypeCode(SELLER);
		}
		for (String name : new String[] {"BairroDao", "ChavePrecoDao", "CidadeDao", "ClasseDao",
				"DatabaseHelper", "DebitosDao", "EmpresaDao", "GrupoDao", "ImagemBase64Dao", "ItemPedidoDao",
				"ItemPedidoDao2", "LicencaDao", "MensagemDao", "MercadoriaDao", "NewClientDao", "PedidoDao",
				"PedidoDao2", "PlanoPgtoDao", "RotaDao", "SellerActivityDao", "VendedorDao", "VisitaDao",
				"VisitaMotivoDao"}) {
			Field instance = Class.forName("com.cyvevel.makrovendas.dao2." + name).getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, null);
		}
		Field cliente = ClienteDao.class.getDeclaredField("ourInstance");
		cliente.setAccessible(true);
		cliente.set(null, null);
		VendedorDao.grupoVendedor = "";
		for (String db : new String[] {CENTRAL, COMPANY, GUEST}) {
			for (Object[] table : rows(db, "SELECT table_name FROM information_schema.tables WHERE table_schema = ?", db)) {
				sql(db, "DELETE FROM " + table[0]);
			}
		}
	}

	protected static Connection connect(String db) throws Exception {
		return DriverManager.getConnection("jdbc:mysql://localhost:3306/" + db, "makro", "makro");
	}

	protected static void sql(String db, String sql, Object... args) throws Exception {
		try (Connection c = connect(db); PreparedStatement st = c.prepareStatement(sql)) {
			for (int i = 0; i < args.length; i++) st.setObject(i + 1, args[i]);
			st.executeUpdate();
		}
	}

	protected static List<Object[]> rows(String db, String sql, Object... args) throws Exception {
		List<Object[]> rows = new ArrayList<>();
		try (Connection c = connect(db); PreparedStatement st = c.prepareStatement(sql)) {
			for (int i = 0; i < args.length; i++) st.setObject(i + 1, args[i]);
			ResultSet rs = st.executeQuery();
			while (rs.next()) {
				Object[] row = new Object[rs.getMetaData().getColumnCount()];
				for (int i = 0; i < row.length; i++) row[i] = rs.getObject(i + 1);
				rows.add(row);
			}
		}
		return rows;
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs SQL on the app's local SQLite database (seeding it as the sync leaves it). */
	protected static void localSql(String sql, Object... args) {
		DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase().execSQL(sql, args);
	}

	/** The rows of a query on the app's local SQLite database. */
	protected static List<String[]> localRows(String sql, String... args) {
		List<String[]> rows = new ArrayList<>();
		try (Cursor c = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getReadableDatabase().rawQuery(sql, args)) {
			while (c.moveToNext()) {
				String[] row = new String[c.getColumnCount()];
				for (int i = 0; i < row.length; i++) row[i] = c.getString(i);
				rows.add(row);
			}
		}
		return rows;
	}

	/** The message of the latest AlertDialog. */
	protected static String message() {
		idle();
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** Clicks the dialog's positive button. */
	protected static void ok(AlertDialog dialog) {
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	protected static void menu(Activity screen, int item) {
		shadowOf(screen).clickMenuItem(item);
		idle();
	}

	/** Menu item 1, "Pesquisar": the filter chosen in the dialog's spinner, then the text. */
	protected static void search(Activity screen, int filtro, String text) {
		menu(screen, 1);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((Spinner) dialog.findViewById(R.id.dialogdefault_spn)).setSelection(filtro);
		((EditText) dialog.findViewById(R.id.dialogdefault_edt)).setText(text);
		ok(dialog);
	}

	/** Holds a finger on the list's row past the long-press time, then lifts it. */
	protected static void longPress(ListView list, int position) {
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		float x = (row.getLeft() + row.getRight()) / 2f, y = (row.getTop() + row.getBottom()) / 2f;
		long down = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		idle();
	}

	protected static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** GPS on or off (the network provider off), with a last known fix. */
	protected static void gps(Context context, boolean on, double latitude, double longitude) {
		ShadowLocationManager shadow = shadowOf(context.getSystemService(LocationManager.class));
		shadow.setLocationEnabled(on);
		shadow.setProviderEnabled(LocationManager.GPS_PROVIDER, on);
		shadow.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		shadow.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
	}

	/** Forgets the screens started so far (the permission request at start). */
	protected static void drain(Activity main) {
		shadowOf(main).clearNextStartedActivities();
	}

	/**
	 * Tests begin behind the licence check: an administrator has activated this device on the
	 * central server, with the given role, for seller SELLER of the company database.
	 */
	protected MainActivity startLicensed(String role) throws Exception {
		sql(CENTRAL, "INSERT INTO mobiles_android(identificador, situacao, tipo_usuario, config_url, config_url_local,"
				+ " config_vendedor, config_empresa, nome_empresa, versao, versao_android, imprime_vendas)"
				+ " VALUES(?,?,?,?,?,?,?,?,?,?,?)",
				DEVICE, "ATIVO", role, "localhost:3306/" + COMPANY, "localhost:3306/" + COMPANY, SELLER, 1,
				"EMPRESA TESTE", "1.0", android.os.Build.VERSION.RELEASE, "S");
		return start();
	}

	/** The launcher activity, as the manifest starts it. */
	protected MainActivity start() {
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
		idle();
		return main;
	}
}
