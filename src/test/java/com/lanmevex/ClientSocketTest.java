/*
 * Runs ClientSocket's calls against the RegisterServer that AppTest starts. The server lives in a
 * static field and keeps its users between tests, so each test uses its own user id.
 */
package com.lanmevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** ClientSocket against the stand-in registration server. */
public class ClientSocketTest extends AppTest {
	static ClientSocket connect() {
		ClientSocket client = new ClientSocket();
		client.L_ConnectServer();
		assertTrue(client.isConnected());
		return client;
	}

	static String gbk(byte[] bytes) throws Exception {
		// trim also drops the zero bytes that pad each fixed-size field.
		return new String(bytes, "GBK").trim();
	}

	@Test
	public void autoRegisterAnswersIntoTheBuffer() {
		byte[] reply = new byte[128];
		assertTrue(connect().L_AutoRegister(7, "学生", "pw", reply));
		// These are the little-endian low bytes of reply words 1 and 5: message id 1 and return
		// value 1.
		assertEquals(1, reply[4]);
		assertEquals(1, reply[20]);
		assertTrue(server.hasUser(7));
	}

	@Test
	public void recordAddsTheCountToTheUser() {
		ClientSocket client = connect();
		client.L_AutoRegister(8, "学生", "pw", new byte[128]);
		assertTrue(client.L_RecordRecgCount(8, 0, 3));
		assertTrue(client.L_RecordRecgCount(8, 0, 2));
		// The server adds each count to the user's total, so 3 then 2 gives 5.
		assertTrue(server.log.contains("record user 8 count 2 total 5"));
	}

	@Test
	public void setThenGetReturnsEveryField() throws Exception {
		ClientSocket client = connect();
		client.L_AutoRegister(9, "学生", "pw", new byte[128]);
		assertEquals(1, client.L_SetRegisterUserInfo(9, "张三", "secret", "zs@example.cn", "01012345678", "北京"));
		// The five buffers total 104 bytes, the reply's bytes 24 to 127.
		byte[] name = new byte[24], password = new byte[24], email = new byte[24], tel = new byte[16], loca = new byte[16];
		assertEquals(1, client.L_GetRegisterUserInfo(9, name, password, email, tel, loca));
		assertEquals("张三", gbk(name));
		assertEquals("secret", gbk(password));
		assertEquals("zs@example.cn", gbk(email));
		assertEquals("01012345678", gbk(tel));
		assertEquals("北京", gbk(loca));
	}

	@Test
	public void unknownAndDisconnectedUsersAreNotFound() throws Exception {
		assertEquals(0, connect().L_GetRegisterUserInfo(10, null, null, null, null, null));
		ClientSocket client = connect();
		client.L_AutoRegister(11, "学生", "pw", new byte[128]);
		client.L_DisConnectServer(11);
		// The server sends no reply to a disconnect, so the removal is polled for up to five
		// seconds.
		for (int i = 0; i < 100 && server.hasUser(11); i++) Thread.sleep(50);
		assertFalse(server.hasUser(11));
		assertEquals(0, connect().L_GetRegisterUserInfo(11, null, null, null, null, null));
	}
}
