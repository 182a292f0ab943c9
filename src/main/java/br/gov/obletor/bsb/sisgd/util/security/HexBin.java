/*
 * Converts bytes to uppercase hexadecimal text, two digits per byte, and back again.
 */
package br.gov.obletor.bsb.sisgd.util.security;

/**
 * Converte bytes em texto hexadecimal e de volta, a codificacao dos campos do ticket.
 */
public class HexBin {

	private static final byte[] DIGITOS = "0123456789ABCDEF".getBytes();

	public static byte[] toHex(byte[] dados) {
		byte[] result = new byte[dados.length * 2];
		for (int i = 0; i < dados.length; i++) {
			// High nibble first: byte 0x3C gives '3' then 'C'. The & 0x0F drops the sign bits that
			// >> copies in for negative bytes, so 0xF0 gives 'F' and '0'.
			result[2 * i] = DIGITOS[(dados[i] >> 4) & 0x0F];
			result[2 * i + 1] = DIGITOS[dados[i] & 0x0F];
		}
		return result;
	}

	public static byte[] toBin(byte[] hex) {
		// Odd-length input is rejected before any output is built, because each byte needs a digit
		// pair.
		if (hex.length % 2 != 0) {
			throw new IllegalArgumentException("Texto hexadecimal de tamanho impar.");
		}
		byte[] result = new byte[hex.length / 2];
		for (int i = 0; i < result.length; i++) {
			result[i] = (byte) ((digito(hex[2 * i]) << 4) | digito(hex[2 * i + 1]));
		}
		return result;
	}

	private static int digito(byte b) {
		// Character.digit accepts upper and lower case, so lowercase text decodes as well as toHex
		// output; any non-hex character throws IllegalArgumentException.
		int d = Character.digit((char) b, 16);
		if (d < 0) {
			throw new IllegalArgumentException("Caractere hexadecimal invalido: " + (char) b);
		}
		return d;
	}

}
