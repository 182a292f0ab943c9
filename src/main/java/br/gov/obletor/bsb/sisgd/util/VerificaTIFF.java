/*
 * Checks that an in-memory byte array starts with a TIFF header, walks its chain of image file
 * directories (IFDs), and can patch a broken chain. The constructor or setArquivo reads the byte
 * order and magic number. The IFD readers build multi-byte values by turning each byte into two
 * hex digits, ordering them by that byte order and parsing the string. verificaEstruturaTIFF
 * follows the next-IFD offsets and records a failure code in erro before throwing.
 * corrigeEstruturaTIFF uses that code to pick a repair that rewrites or resizes the array.
 */
package br.gov.obletor.bsb.sisgd.util;

import br.gov.obletor.bsb.sisgd.framework.cm.ConectorException;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.Set;

public class VerificaTIFF {

	private  byte[] arquivoMemoria = null;
	private boolean isLittleEndianOrder = false;
	private boolean isTIFF = false;

	/**
	 * Failure code of the last check: 1 means the first IFD is zero, 2 the first IFD is past the
	 * end, 3 an IFD offset is past the end, 4 entries or a next pointer run past the end, and 5 an
	 * IFD offset repeats. corrigeEstruturaTIFF reads this code after a failed check.
	 */
	private int erro = 0;

	public VerificaTIFF(byte[] arquivo) throws Exception {
		this.arquivoMemoria = null;
		this.arquivoMemoria = arquivo;
		this.inicializa();
	}

	public void setArquivo(byte[] arquivo) throws Exception {
		this.arquivoMemoria = null;
		this.arquivoMemoria = arquivo;
		this.inicializa();
	}

	/**
	 * Needs at least 8 bytes. Byte 0 'I' means little-endian and 'M' means big-endian. Bytes 2 and
	 * 3 must add up to 42, so both "II" followed by 2a 00 and "MM" followed by 00 2a pass. isTIFF
	 * is set only after every check succeeds.
	 */
	private void inicializa() throws ConectorException {
		if(arquivoMemoria != null && arquivoMemoria.length >= 8){
			if(arquivoMemoria[0] == 'I')
				isLittleEndianOrder = true;
			else if(arquivoMemoria[0] == 'M')
				isLittleEndianOrder = false;
			else {
				throw new ConectorException("O byte de ordenacao nao contem o valor sugerido para arquivos TIFF.");
			}
			int soma = arquivoMemoria[2] + arquivoMemoria[3];
			if(soma != 42) {
				throw new ConectorException("Este arquivo nao e TIFF.");
			}
			isTIFF = true;
		} else {
			throw new ConectorException("Arquivo de imagem invalido.");
		}
	}

	/**
	 * Gives 16 hex characters, two per header byte, because intToHexString always yields two
	 * digits.
	 */
	public String getImageFileHeader(){
		String result = "";
		for (int i = 0; i < 8; i++) {
			result += intToHexString(arquivoMemoria[i]);
		}
		return result;
	}

	public boolean isLittleEndianOrder(){
		return isLittleEndianOrder;
	}

	public boolean isTIFF(){
		return isTIFF;
	}

	/**
	 * After this, every method that reads the array throws NullPointerException.
	 */
	public void dispose(){
		if(arquivoMemoria != null) {
			arquivoMemoria = null;
		}
	}

	/**
	 * The offset sits in bytes 4 to 7, and for little-endian the digit pairs are reversed. Bytes
	 * 08 00 00 00 give "00000008", which is 8. An offset at or past the last two bytes fails,
	 * since a two-byte entry count could not fit there.
	 */
	public int getFirstIFD() throws ConectorException {
		String result = null;
		String b0 = this.intToHexString(arquivoMemoria[4]);
		String b1 = this.intToHexString(arquivoMemoria[5]);
		String b2 = this.intToHexString(arquivoMemoria[6]);
		String b3 = this.intToHexString(arquivoMemoria[7]);
		if (isLittleEndianOrder){
			result = b3 + b2 + b1 + b0;
		}
		else {
			result = b0 + b1 + b2 + b3;
		}
		int valor = this.hexStringToInt(result);
		if(valor >= (arquivoMemoria.length - 2)){
			erro = 2;
			throw new ConectorException("O Primeiro IFD aponta para um endereco maior que o arquivo.");
		}
		return valor;
	}

	/**
	 * Reads the two-byte entry count at offSet in the file's byte order, so big-endian 00 0a gives
	 * 10. Offsets below zero or at or past the last two bytes fail with code 3.
	 */
	public int getNumberDirectoryEntries(int offSet) throws ConectorException {
		int result = 0;

		if(offSet >= 0 && offSet < (arquivoMemoria.length - 2)){
			if (isLittleEndianOrder){
				result = this.hexStringToInt(this.intToHexString(arquivoMemoria[offSet + 1]) + this.intToHexString(arquivoMemoria[offSet]));
			}
			else {
				result = this.hexStringToInt(this.intToHexString(arquivoMemoria[offSet]) + this.intToHexString(arquivoMemoria[offSet + 1]));
			}
			return result;
		} else {
			erro = 3;
			throw new ConectorException("O IFD aponta para um endereco maior que o arquivo.");
		}
	}

	/**
	 * The four-byte next-IFD pointer follows the entries, at the position getOffSetIFD returns. If
	 * those four bytes would pass the end, the code is 4 and the message gives the overshoot: a
	 * pointer at 98 in a 100-byte array gives 2 bytes.
	 */
	private int getNextIFD(int offSet) throws ConectorException  {
		String result = null;

		if(offSet >= 0 && offSet < (arquivoMemoria.length - 2)) {
			int ifd = getOffSetIFD(offSet);
			if(ifd > (arquivoMemoria.length - 4)){
				erro = 4;
				int complemento = (ifd + 4) - arquivoMemoria.length;
				throw new ConectorException("O tamanho dos descritores do IFD estao excedendo o tamanho do arquivo em " + complemento + " bytes.");
			}
			String b0 = this.intToHexString(arquivoMemoria[ifd]);
			String b1 = this.intToHexString(arquivoMemoria[ifd + 1]);
			String b2 = this.intToHexString(arquivoMemoria[ifd + 2]);
			String b3 = this.intToHexString(arquivoMemoria[ifd + 3]);
			if (isLittleEndianOrder){
				result = b3 + b2 + b1 + b0;
			}
			else {
				result = b0 + b1 + b2 + b3;
			}
			return this.hexStringToInt(result);
		} else {
			erro = 3;
			throw new ConectorException("O IFD aponta para um endereco maior que o arquivo.");
		}
	}

	/**
	 * Each entry is 12 bytes and follows the 2-byte count, so an IFD at 8 with 10 entries has its
	 * next pointer at 8 + 2 + 120 = 130.
	 */
	public int getOffSetIFD(int offSet) throws ConectorException  {
		return offSet + 2 + getNumberDirectoryEntries(offSet) * 12;
	}

	/**
	 * Returns each 12-byte entry as 24 hex characters, in file order without byte swapping. Fails
	 * with code 4 if the entries run past the end.
	 */
	public String[] getIFDentries(int offSet) throws ConectorException  {
		String[] result = null;
		int numberEntries = this.getNumberDirectoryEntries(offSet);
		offSet = offSet + 2;
		if(offSet + (12 * numberEntries) > arquivoMemoria.length){
			erro = 4;
			int complemento = offSet + (12 * numberEntries) - arquivoMemoria.length;
			throw new ConectorException("O tamanho dos descritores do IFD estao excedendo o tamanho do arquivo em " + complemento + " bytes.");
		}
		result = new String[numberEntries];
		for (int i = 0; i < numberEntries; i++) {
			String entry = "";
			for (int y = 0; y < 12; y++){
				entry = entry + intToHexString(arquivoMemoria[offSet + (12 * i) + y]);
			}
			result[i] = entry;
		}
		return result;
	}

	/**
	 * The set of visited offsets stops a chain that points back to an earlier IFD. Otherwise the
	 * loop ends when a next pointer is 0. Failures from getNextIFD keep the codes 3 and 4 that it
	 * sets.
	 */
	public void verificaEstruturaTIFF() throws ConectorException{
		int nextIFD = getFirstIFD();
		if(nextIFD == 0){
			erro = 1;
			throw new ConectorException("O Primeiro IFD  e igual a zero.");
		}
		Set<Integer> visitados = new HashSet<Integer>();
		while(nextIFD != 0){
			if(!visitados.add(Integer.valueOf(nextIFD))){
				erro = 5;
				throw new ConectorException("O IFD aponta para um endereco ja percorrido.");
			}
			nextIFD = getNextIFD(nextIFD);
		}
	}

	/**
	 * Returns the same array if the check passes. Codes 1, 2 and 5 are rethrown as not repairable.
	 * Each repair handles the first bad link found along the chain, and the check is not run again
	 * afterwards.
	 */
	public byte[] corrigeEstruturaTIFF() throws ConectorException {
		try {
			erro = 0;
			verificaEstruturaTIFF();
		} catch (ConectorException e) {
			if(erro == 1){
				throw new ConectorException(e.getMessage() + " O arquivo nao pode ser restaurado.");
			} else if(erro == 2){
				throw new ConectorException(e.getMessage() + " O arquivo nao pode ser restaurado.");
			} else if(erro == 5){
				throw new ConectorException(e.getMessage() + " O arquivo nao pode ser restaurado.");
			} else if(erro == 3){
				// Code 3: walks the chain again until a next pointer lands at or past the last two
				// bytes. It then keeps the array up to that IFD's pointer slot plus four bytes,
				// which transfereArray leaves zero. The chain ends there and any later bytes are
				// dropped.
				int nextIFD = getFirstIFD();
				int lastIFD;
				while (nextIFD != 0) {
					lastIFD = nextIFD;
					nextIFD = getNextIFD(nextIFD);
					if(nextIFD >= (arquivoMemoria.length - 2)) {
						int endIFD = getOffSetIFD(lastIFD);
						arquivoMemoria[endIFD + 0] = 0;
						arquivoMemoria[endIFD + 1] = 0;
						arquivoMemoria[endIFD + 2] = 0;
						arquivoMemoria[endIFD + 3] = 0;
						arquivoMemoria = transfereArray(arquivoMemoria, endIFD, 4);
						break;
					}
				}
			} else if(erro == 4){
				// Code 4: finds the IFD whose next pointer would pass the end, zeroes the bytes
				// from that position, and grows the array so a zero four-byte pointer fits. A
				// pointer at 98 in a 100-byte array gives a 102-byte array with bytes 98 to 101
				// zero. If the pointer position lies beyond the end, ad is negative and the new
				// array's zero fill covers the gap.
				int nextIFD = getFirstIFD();
				while (nextIFD != 0) {
					int ifd = getOffSetIFD(nextIFD);
					if(ifd > (arquivoMemoria.length - 4)){
						int ad = arquivoMemoria.length - ifd;
						for (int i = 0; i < ad; i++) {
							arquivoMemoria[ifd + i] = 0;
						}
						arquivoMemoria = transfereArray(arquivoMemoria, ifd, 4);
						break;
					}
					nextIFD = getNextIFD(nextIFD);
				}
			}
		}
		return arquivoMemoria;
	}

	// Copia os primeiros "size" bytes (os que existirem) para um novo array acrescido de "ad" bytes zerados
	private byte[] transfereArray(byte[] oldArray, int size, int ad) {
		byte[] newArray = new byte[size + ad];
		System.arraycopy(oldArray, 0, newArray, 0, Math.min(size, oldArray.length));
		return newArray;
	}

	public  int hexStringToInt(String valor) {
		// Eight hex digits above 7fffffff do not fit in an int; they give Integer.MAX_VALUE, an
		// address past the end of any file, so the range checks report them.
		return (int) Math.min(Long.parseLong(valor, 16), Integer.MAX_VALUE);
	}

	/**
	 * Integer.toHexString drops the leading zero for values below 16, so the cases pad those to
	 * two digits. Other values are masked to the low byte, so a byte of -1 gives "ff". Each byte
	 * therefore yields exactly two characters, which keeps the concatenated strings aligned.
	 */
	public  String intToHexString(int valor) {
		String result = null;
		switch(valor) {
		case 0: result = "00";
		break;
		case 1: result = "01";
		break;
		case 2: result = "02";
		break;
		case 3: result = "03";
		break;
		case 4: result = "04";
		break;
		case 5: result = "05";
		break;
		case 6: result = "06";
		break;
		case 7: result = "07";
		break;
		case 8: result = "08";
		break;
		case 9: result = "09";
		break;
		case 10: result = "0a";
		break;
		case 11: result = "0b";
		break;
		case 12: result = "0c";
		break;
		case 13: result = "0d";
		break;
		case 14: result = "0e";
		break;
		case 15: result = "0f";
		break;
		default: result = Integer.toHexString(0xFF & valor);
		}
		return result;
	}
	/**
	 * Reads a sample file whole, prints the header, the first IFD's data and its entries, then
	 * runs the structure check. Any exception only has its message printed.
	 */
	public static void main(String[] args) {
		InputStream in	= null;
		OutputStream out = null;
		byte[] arquivo = null;
		byte[] newArquivo = null;

		try {
			in = new FileInputStream("C:\\projetos\\SIVIC\\imagem tiff\\banco_exemplo\\imagem_exemplo.tif");
			int length = in.available();
			System.out.println("Tamanho do arquivo em bytes: "+length);
			arquivo = new byte[length];
			in.read(arquivo);

			VerificaTIFF verificador	= new VerificaTIFF(arquivo);
			System.out.println("getImageFileHeader: " + verificador.getImageFileHeader());
			System.out.println("getNumberDirectoryEntries de firstIFD: " + verificador.getNumberDirectoryEntries(verificador.getFirstIFD()));
			System.out.println("getFirstIFD: " + verificador.getFirstIFD());
			System.out.println("getOffSetIFD: " + verificador.getOffSetIFD(verificador.getFirstIFD()));
			System.out.println("getNextIFD first IFD: " + verificador.getNextIFD(verificador.getFirstIFD()));

			String[] entries = verificador.getIFDentries(verificador.getFirstIFD());

			for (int i = 0; i < entries.length; i++) {
				System.out.println(" entry "+i+": "+entries[i]);
			}

			verificador.verificaEstruturaTIFF();
		}  catch (Exception e){
			System.out.println(e.getMessage());
		} finally {
			if(in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if(out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			arquivo = null;
		}
	}
}
