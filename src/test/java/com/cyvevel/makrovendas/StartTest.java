package com.cyvevel.makrovendas;

import static org.junit.Assert.assertEquals;

import com.cyvevel.makrovendas.activity.MainActivity;

import org.junit.Test;

import java.util.List;

public class StartTest extends AppTest {

	@Test
	public void newDeviceIsRegisteredAndBlockedOnceTheServerRowIsRead() throws Exception {
		start();
		List<Object[]> server = rows(CENTRAL, "SELECT situacao, versao FROM mobiles_android WHERE identificador = ?", DEVICE);
		assertEquals(1, server.size());
		assertEquals("INATIVO", server.get(0)[0]);
		assertEquals("1.0", server.get(0)[1]);
		start();
		assertEquals("INATIVO", MainActivity.licenca.getEmail());
	}

	@Test
	public void activatedDeviceTakesTheServerLicence() throws Exception {
		startLicensed("VENDEDOR");
		assertEquals("ATIVO", MainActivity.licenca.getEmail());
		assertEquals(SELLER, MainActivity.licenca.getTypeCode());
	}
}
