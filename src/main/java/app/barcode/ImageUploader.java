/*
 * Posts a byte array to a fixed HTTP address as a text body and reports whether the server
 * answered 200. The body is an eight-digit total length, then a four-digit length and the bytes of
 * the first string, then the same for the second string, then each payload byte as two hex digits.
 * Any exception closes whatever was opened and returns false.
 */
package app.barcode;

import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public class ImageUploader
{
	public static boolean upload(final byte[] array, final String s, final String s2) {
		final int guard = BarCodeDecoder.guard;
		final String url = "http://uploads.example/fax/jpgnamehex.asp";
		final byte[] bytes = "0".getBytes();
		final byte[] bytes2 = "0".getBytes();
		final byte[] hint = s.getBytes();
		final byte[] model = s2.getBytes();
		// n counts everything after the eight-digit header: two hex characters per byte, both
		// four-digit length fields and both strings. Example: 10 bytes with strings of 2 and 4
		// bytes gives 20 + 4 + 2 + 4 + 4 = 34, sent as "00000034".
		final int n = array.length * 2 + 4 + hint.length + 4 + model.length;
		System.out.println(new StringBuffer().append("write buf: len=").append(n).toString());
		InputStream inputStream;
		HttpConnection open = null;
		OutputStream body = null;
		try {
			final HttpConnection httpConnection = (HttpConnection)Connector.open(url);
			open = httpConnection;
			httpConnection.setRequestMethod("POST");
			final OutputStream outputStream = httpConnection.openOutputStream();
			body = outputStream;
			// every length field is sent as zero-padded decimal text
			final String string = new StringBuffer().append("").append(n).toString();
			int length = string.length();
			// Zeros are written one at a time until the digits fill the field; a number longer
			// than the field is sent unpadded.
			while (length < 8) {
				outputStream.write(bytes);
				++length;
				if (guard != 0) {
					break;
				}
			}
			outputStream.write(string.getBytes());
			final String string2 = new StringBuffer().append("").append(hint.length).toString();
			int length2 = string2.length();
			while (length2 < 4) {
				outputStream.write(bytes2);
				++length2;
				if (guard != 0) {
					break;
				}
			}
			outputStream.write(string2.getBytes());
			outputStream.write(hint, 0, hint.length);
			final String string3 = new StringBuffer().append("").append(model.length).toString();
			int length3 = string3.length();
			while (length3 < 4) {
				outputStream.write(bytes2);
				++length3;
				if (guard != 0) {
					break;
				}
			}
			outputStream.write(string3.getBytes());
			outputStream.write(model, 0, model.length);
			// the payload itself is sent as hexadecimal text
			int n4 = 0;
			while (n4 < array.length) {
				outputStream.write(toHex(array[n4]).getBytes());
				++n4;
				if (guard != 0) {
					break;
				}
			}
			outputStream.close();
			final int responseCode = httpConnection.getResponseCode();
			// Any status other than 200 closes the connection and fails; the response body is
			// never read.
			if (responseCode != 200) {
				httpConnection.close();
				return false;
			}
			final InputStream openInputStream = httpConnection.openInputStream();
			try {
				if (openInputStream != null) {
					openInputStream.close();
				}
				if (httpConnection != null) {
					httpConnection.close();
				}
			}
			catch (Exception ex) {
				return false;
			}
			inputStream = null;
			open = null;
		}
		catch (Exception ex2) {
			try { if (body != null) body.close(); } catch (Exception ex5) {}
			try { if (open != null) open.close(); } catch (Exception ex6) {}
			return false;
		}
		if (inputStream != null) {
			try {
				inputStream.close();
			}
			catch (Exception ex3) {}
		}
		if (open != null) {
			try {
				open.close();
			}
			catch (Exception ex4) {}
		}
		return true;
	}

	private static String toHex(final byte b) {
		// The high nibble is masked after the shift, so negative bytes still map to two digits: -1
		// gives "FF".
		return new StringBuffer().append("").append("0123456789ABCDEF".charAt(b >> 4 & 0xF)).append("0123456789ABCDEF".charAt(b & 0xF)).toString();
	}
}
