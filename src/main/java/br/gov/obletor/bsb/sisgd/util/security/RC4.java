/*
 * Implements the RC4 stream cipher: the key schedule permutes the values 0 to 255 under the key,
 * then each output byte is the input XORed with the next keystream byte. XOR is its own inverse,
 * so decript just calls encript.
 */
package br.gov.obletor.bsb.sisgd.util.security;

/**
 * Cifra RC4 dos campos do ticket; a mesma operacao cifra e decifra.
 */
public class RC4 {

	public static byte[] encript(byte[] dados, byte[] chave) {
		// The state is rebuilt on every call, so each call starts the keystream from the beginning
		// and calls do not affect one another.
		int[] s = new int[256];
		for (int i = 0; i < 256; i++) {
			s[i] = i;
		}
		for (int i = 0, j = 0; i < 256; i++) {
			// Key bytes are masked with 0xFF so negative bytes add 128 to 255, and the key repeats
			// cyclically; an empty key makes i % 0 throw ArithmeticException.
			j = (j + s[i] + (chave[i % chave.length] & 0xFF)) & 0xFF;
			int t = s[i];
			s[i] = s[j];
			s[j] = t;
		}
		byte[] result = new byte[dados.length];
		for (int k = 0, i = 0, j = 0; k < dados.length; k++) {
			i = (i + 1) & 0xFF;
			j = (j + s[i]) & 0xFF;
			int t = s[i];
			s[i] = s[j];
			s[j] = t;
			result[k] = (byte) (dados[k] ^ s[(s[i] + s[j]) & 0xFF]);
		}
		return result;
	}

	public static byte[] decript(byte[] dados, byte[] chave) {
		return encript(dados, chave);
	}

}
