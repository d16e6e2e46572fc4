/*
 * Client for a binary request-reply protocol over one TCP socket. Each request is a 128-byte block
 * of 32 little-endian ints: word 0 is a checksum, word 1 a message id, word 2 the byte length,
 * word 3 a fixed check value and word 4 a user id. L_ConnectServer must succeed before the request
 * methods are used. Each request method builds the int block, lets J_CheckSum fill word 0, turns
 * it into bytes with getBytes and passes them to L_GetServerMsgEx, which sends the request and
 * then blocks while reading the reply. Every call shares the single sockClient, so each request is
 * followed by its own reply read.
 */
package com.lanmevex;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.Socket;

public class ClientSocket {
	// constants
	private final int L_CHCK_VERNUM = 0x10000;
	/**
	 * Byte length of each long string field in the requests and replies; six ints hold one such
	 * field.
	 */
	private final int L_MESSAGE_MAX_STRLEN = 24;
	/**
	 * Byte length of the two shorter fields (lpRetTel and lpRetLoca in replies); four ints hold
	 * one in a set request.
	 */
	private final int L_IPADDR_BC = 16;
	private final int L_MSGBUF_MINLEN = 128;
	/**
	 * Request length in ints: 128 / 4 = 32.
	 */
	private final int L_MSGBUF_MINLC = (L_MSGBUF_MINLEN / 4);
	/**
	 * Word index where L_AutoRegister places the user name; the password follows six words later,
	 * at word 18.
	 */
	private final int L_MSGBUF_PROFLC = 12;

	/**
	 * Message ids, sent in word 1 of a request.
	 */
	private final int ZMSGID_AUTO_REGISTER = 1;
	private final int ZMSGID_RECORD = 2;
	private final int ZMSGID_DELUSER = 3;
	private final int ZMSGID_GETUSERINFO = 4;
	private final int ZMSGID_SETUSERINFO = 5;

	// server address
	private final String L_SERVER_IPADDRESS = System.getProperty("lanmevex.server", "203.0.113.10");
	private final int L_SERVER_PORT_DEFAULT = 1088;
	private final int L_CONNECT_TIMEOUT = 5000;

	private final boolean bLittleEndia = true; // java default is bigEndian,
												// change it!

	private Socket sockClient = null;

	public ClientSocket() {
		super();
		// The new socket is unconnected, so isConnected returns false until L_ConnectServer
		// succeeds.
		sockClient = new Socket();

	}

	public boolean isConnected() {
		return sockClient.isConnected();
	}

	/**
	 * Connects only when not yet connected, using a 5000 ms timeout. Failures are only logged, so
	 * callers must check isConnected afterwards.
	 */
	public void L_ConnectServer() {
		if (!sockClient.isConnected()) {
			try {
				InetSocketAddress remoteAddr = new InetSocketAddress(
						L_SERVER_IPADDRESS, L_SERVER_PORT_DEFAULT);
				sockClient.connect(remoteAddr, L_CONNECT_TIMEOUT);
			} catch (IOException e) {
				Log.d("L_ConnectServer", "L_ConnectServer sockClient IOException");
			} catch (IllegalArgumentException e) {
				Log.d("L_ConnectServer", "L_ConnectServer sockClient IllegalArgumentException ");
			}
		}
	}

	/**
	 * Sends a DELUSER request for lUserID without reading any reply, then closes the socket. It
	 * then swaps in a fresh unconnected Socket, because a closed Socket still reports isConnected
	 * as true and cannot connect again. Nothing happens when not connected, and if close throws,
	 * the old socket is kept.
	 */
	public void L_DisConnectServer(int lUserID) {
		if (sockClient != null) {
			try {
				if(sockClient.isConnected()){
					int[] msg = new int[L_MSGBUF_MINLC];
					msg[1] = ZMSGID_DELUSER;
					msg[2] = L_MSGBUF_MINLEN;
					msg[3] = L_CHCK_VERNUM;
					msg[4] = lUserID;
					// Word 0 is still zero here, so the checksum is the sum of words 1 to 31. For
					// example, user 7 gives 3 + 128 + 65536 + 7 = 65674; int addition wraps on
					// overflow.
					msg[0] = J_CheckSum(msg, 0, L_MSGBUF_MINLC);
					sendMessage(getBytes(msg, 0, L_MSGBUF_MINLC), 0,
							msg[2]);
					sockClient.close();
					sockClient = new Socket();
				}
			} catch (IOException e) {
				Log.d("L_DisConnectServer","socket close error"+e.getMessage());
			}
		}
	}
	
	/**
	 * Writes count bytes from offset, then flushes. An out-of-range request is dropped silently
	 * and IO errors are only logged, so a failed send shows up only as a missing reply.
	 */
	private void sendMessage(byte[] msg, int offset, int count) {
		if (msg == null || offset + count > msg.length)
			return;
		try {
			OutputStream output = sockClient.getOutputStream();
			output.write(msg, offset, count);
			output.flush();
		} catch (IOException e) {
			Log.d("sendMessage","socket output error "+e.getMessage());

		}
	}

	/**
	 * Returns the number of bytes read into buffer. The first read takes up to 128 bytes. If the
	 * little-endian length in bytes 8 to 11 (header word 2) is larger than what arrived and fits
	 * in buffer, one more read fetches the rest. Returns 0 when not connected, when buffer is null
	 * or empty, or at end of stream, and -1 when the first read throws.
	 */
	private int recvMessage(byte[] buffer) {
		if (sockClient.isConnected() && buffer != null && buffer.length > 0) {
			int nReadBC = -1;
			try {
				InputStream input = sockClient.getInputStream();
				nReadBC = input.read(buffer, 0, L_MSGBUF_MINLEN);
				/*recvMessage must care about the length,otherwise the socket will blocked*/
				if (nReadBC != -1) {
					int len = 0;
					for (int i = 8; i < 12; i++) {
						len += (buffer[i] & 0xff) << ((i - 8) * 8);
					}
					
		
					// The second read may still return fewer bytes than requested; Math.max keeps
					// a -1 at end of stream from lowering the count.
					if(len > nReadBC && len <= buffer.length){
						len -= nReadBC;
					   nReadBC += Math.max(0, input.read(buffer, nReadBC, len));	
					}
				} else {
					nReadBC = 0;
				}
			} catch (IOException e) {
				Log.d("recvMessage","socket input error"+e.getMessage());
			}
			return nReadBC;
		}


		return 0;
	}

	/**
	 * Plain int sum of elements start to end - 1, wrapping on overflow.
	 */
	private int J_CheckSum(int[] lpLBuf, int start, int end) {
		int sumi = 0;
		for (int i = start; i < end; i++) {
			sumi += lpLBuf[i];
		}
		return sumi;
	}

	/**
	 * Serialises every int of msg as four bytes, least significant first, into an array four times
	 * as long; 0x00010000 becomes 00 00 01 00.
	 */
	private byte[] getBytes(int msg[], int offset, int count) {
		if (offset < 0)
			offset = 0;
		if (offset >= msg.length)
			offset = msg.length - 1;
		if (count < 0)
			count = 0;
		if (offset + count > msg.length)
			count = msg.length - offset;

		byte[] byteBuf = new byte[msg.length * 4];
		for (int i = 0; i < msg.length; i++) {
			for (int j = 0; j < 4; j++) {
				byteBuf[i * 4 + j] = (byte) ((msg[i] >> (8 * j)) & 0xff);
			}
		}
		return byteBuf;
	}

	/**
	 * Returns -1 without sending when not connected or when there is nothing to send. Otherwise
	 * the send is attempted, and the result is recvMessage's byte count.
	 */
	private int L_GetServerMsgEx(byte[] lpSendMsg, int sdbc, byte[] lpRecvMsg) {
		if (!sockClient.isConnected())
			return -1;
		if (lpSendMsg == null || sdbc <= 0)
			return -1;

		// send the request
		sendMessage(lpSendMsg, 0, sdbc);

		// read the reply
		int rdbc = recvMessage(lpRecvMsg);

		return rdbc;
	}

	/**
	 * Packs lpUserName into words 12 to 17 and lpPassWord into words 18 to 23, then reads the
	 * reply straight into lpSecretData. Returns false only when the request was not sent or the
	 * first read failed. A zero-byte reply or a null lpSecretData still returns true.
	 */
	public boolean L_AutoRegister(int lUserID, String lpUserName,
			String lpPassWord, byte[] lpSecretData) {
		int[] lpSend = new int[L_MSGBUF_MINLC];
		lpSend[1] = ZMSGID_AUTO_REGISTER;
		lpSend[2] = L_MSGBUF_MINLEN;
		lpSend[3] = L_CHCK_VERNUM;
		lpSend[4] = lUserID;
		
		/* GBK encoding for Chinese */
		byte[] bytes = null;
		try {
			bytes = lpUserName.getBytes("GBK");
			// Each of six words takes four GBK bytes, first byte in the lowest bits. Bytes past 24
			// are dropped and missing ones stay zero, so "ab" gives 0x00006261 in word 12 and zero
			// in words 13 to 17. If GBK is unsupported, the words stay zero.
			for (int i = 0; i < 6; i++) {
				int val = 0;
				for (int j = 0; j < 4; j++) {
					if(i * 4 + j < bytes.length){
						val += (bytes[i * 4 + j] & 0xFF) << (j * 8);
					}
				}
				lpSend[i + L_MSGBUF_PROFLC] = val;
			}
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		
		try {
			bytes = lpPassWord.getBytes("GBK");
			for (int i = 0; i < 6; i++) {
				int val = 0;
				for (int j = 0; j < 4; j++) {
					if(i * 4 + j < bytes.length){
						val += (bytes[i * 4 + j] & 0xFF) << (j * 8);
					}
				}
				lpSend[i + L_MSGBUF_PROFLC + 6] = val;
			}
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		
		lpSend[0] = J_CheckSum(lpSend, 0, L_MSGBUF_MINLC);
		byte[] sendbuf = getBytes(lpSend, 0, L_MSGBUF_MINLC);
		int rdbc = L_GetServerMsgEx(sendbuf, lpSend[2], lpSecretData);
		return (rdbc >= 0);
	}

	/**
	 * Sends user id, type and count in words 4 to 6. Unlike L_AutoRegister, it returns true only
	 * when at least one reply byte arrived.
	 */
	public boolean L_RecordRecgCount(int lUserID, int lUserType,
			int lRecgCount) {
		int[] lpSend = new int[L_MSGBUF_MINLC];
		byte[] lpRecv = new byte[L_MSGBUF_MINLEN];
		lpSend[1] = ZMSGID_RECORD;
		lpSend[2] = L_MSGBUF_MINLEN;
		lpSend[3] = L_CHCK_VERNUM;
		lpSend[4] = lUserID;
		lpSend[5] = lUserType;
		lpSend[6] = lRecgCount;
		lpSend[0] = J_CheckSum(lpSend, 0, L_MSGBUF_MINLC);
		byte[] sendbuf = getBytes(lpSend, 0, L_MSGBUF_MINLC);
		int rdbc = L_GetServerMsgEx(sendbuf, lpSend[2], lpRecv);
		return (rdbc > 0);
	}

	/**
	 * Reply layout: the return value is at bytes 20 to 23, followed by user name at 24, password
	 * at 48 and email at 72 (24 bytes each), then tel at 96 and location at 112 (16 bytes each).
	 * Each non-null array receives at most its own length from its field. Returns -1 only when the
	 * request was not sent or the first read failed. A zero-byte reply leaves lpRecv all zero, so
	 * the arrays are zero-filled and 0 is returned.
	 */
	public int L_GetRegisterUserInfo(int lUserID, byte[] lpRetUserName,
			byte[] lpRetPassWord, byte[] lpRetEmail, byte[] lpRetTel,
			byte[] lpRetLoca) {
		int[] lpSend = new int[L_MSGBUF_MINLC];
		byte[] lpRecv = new byte[L_MSGBUF_MINLEN];
		lpSend[1] = ZMSGID_GETUSERINFO;
		lpSend[2] = L_MSGBUF_MINLEN;
		lpSend[3] = L_CHCK_VERNUM;
		lpSend[4] = lUserID;
		lpSend[0] = J_CheckSum(lpSend, 0, L_MSGBUF_MINLC);

		byte[] sendbuf = getBytes(lpSend, 0, L_MSGBUF_MINLC);
		int rdbc = L_GetServerMsgEx(sendbuf, lpSend[2], lpRecv);
		if (rdbc < 0) {
			return -1;
		}

		int pos = L_MESSAGE_MAX_STRLEN;
		if (lpRetUserName != null) {
			System.arraycopy(lpRecv, pos, lpRetUserName, 0,
					(L_MESSAGE_MAX_STRLEN <= lpRetUserName.length ? L_MESSAGE_MAX_STRLEN
							: lpRetUserName.length));
		}

		pos += L_MESSAGE_MAX_STRLEN;
		if (lpRetPassWord != null) {
			System.arraycopy(lpRecv, pos, lpRetPassWord, 0,
					(L_MESSAGE_MAX_STRLEN <= lpRetPassWord.length ? L_MESSAGE_MAX_STRLEN
							: lpRetPassWord.length));
		}

		pos += L_MESSAGE_MAX_STRLEN;
		if (lpRetEmail != null) {
			System.arraycopy(lpRecv, pos, lpRetEmail, 0,
					(L_MESSAGE_MAX_STRLEN <= lpRetEmail.length ? L_MESSAGE_MAX_STRLEN
							: lpRetEmail.length));
		}

		pos += L_MESSAGE_MAX_STRLEN;
		if (lpRetTel != null) {
			System.arraycopy(lpRecv, pos, lpRetTel, 0, (L_IPADDR_BC <= lpRetTel.length ? L_IPADDR_BC
					: lpRetTel.length));
		}

		pos += L_IPADDR_BC;
		if (lpRetLoca != null) {
			System.arraycopy(lpRecv, pos, lpRetLoca, 0,
					(L_IPADDR_BC <= lpRetLoca.length ? L_IPADDR_BC
							: lpRetLoca.length));
		}

		// The return value sits before the string fields, so pos moves back to 20.
		pos = 20;
		int lRetValue = (lpRecv[pos] & 0xff) + ((lpRecv[pos + 1] & 0xff) << 8)
				+ ((lpRecv[pos + 2] & 0xff) << 16) + ((lpRecv[pos + 3] & 0xff) << 24);
		return lRetValue;
	}

	/**
	 * Packs the five strings into consecutive words from word 6: user name, password and email
	 * take six words (24 bytes) each, tel and location four words (16 bytes) each. The last field
	 * ends at word 31, filling the 32-word block exactly.
	 */
	public int L_SetRegisterUserInfo(int lUserID, String lpUserName,
			String lpPassWord, String lpEmail, String lpTel, String lpLoca) {
		int[] lpSend = new int[L_MSGBUF_MINLC];
		byte[] lpRecv = new byte[L_MSGBUF_MINLEN];
		lpSend[1] = ZMSGID_SETUSERINFO;
		lpSend[2] = L_MSGBUF_MINLEN;
		lpSend[3] = L_CHCK_VERNUM;
		lpSend[4] = lUserID;
		/* GBK encoding for Chinese */
		int pos = 6;
		for (int n = 0; n < 5; n++) {
			byte[] bytes = null;
			int le = 0;
			try {
				switch (n) {
				case 0:
					bytes = lpUserName.getBytes("GBK");
					le = 6;
					break;
				case 1:
					bytes = lpPassWord.getBytes("GBK");
					le = 6;
					break;
				case 2:
					bytes = lpEmail.getBytes("GBK");
					le = 6;
					break;
				case 3:
					bytes = lpTel.getBytes("GBK");
					le = 4;
					break;
				case 4:
					bytes = lpLoca.getBytes("GBK");
					le = 4;
					break;
				default:
					break;
				}
				
				// Uses the same little-endian packing as L_AutoRegister; bytes beyond le * 4 are
				// dropped.
				for (int i = 0; i < le; i++) {
					int val = 0;
					for (int j = 0; j < 4; j++) {
						if (i * 4 + j <  bytes.length) {
							val += (bytes[i * 4 + j] & 0xFF) << (j * 8);
						}
					}
					lpSend[pos++] = val;
				}
				
				
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		
		
		lpSend[0] = J_CheckSum(lpSend, 0, L_MSGBUF_MINLC);
		byte[] sendbuf = getBytes(lpSend, 0, L_MSGBUF_MINLC);

		int rdbc = L_GetServerMsgEx(sendbuf, lpSend[2], lpRecv);
		if (rdbc <= 0) {
			return -1;
		}

		// The return value is the little-endian int in reply bytes 20 to 23. A reply of zero bytes
		// returns -1.
		pos = 20;
		int lRetValue = (lpRecv[pos] & 0xff)
				+ ((lpRecv[pos + 1] & 0xff) << 8)
				+ ((lpRecv[pos + 2] & 0xff) << 16) + ((lpRecv[pos + 3] & 0xff) << 24);
		return lRetValue;
	}
}
