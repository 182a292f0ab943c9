/*
 * Checks that FileMineType maps between file extensions, MIME types and content-type codes in both
 * directions, whatever the case of the input. Unknown inputs fall back to text/plain or txt,
 * except getContentType, which gives null for the DOCX MIME type.
 */
package br.gov.obletor.bsb.sisgd.util;

import static org.junit.Assert.*;

import org.junit.Test;

public class FileMineTypeTest {

	@Test
	public void traduzExtensaoMimeTypeEContentType() {
		assertEquals("image/jpeg", FileMineType.getFileMineType("JPE"));
		assertEquals("jpg", FileMineType.getExtension("IMAGE/JPEG"));
		assertEquals("TIFF6", FileMineType.getContentType("image/tiff"));
		assertEquals("application/msword", FileMineType.getMineType("docword"));
		assertTrue(FileMineType.isImage("image/png"));
		assertFalse(FileMineType.isImage("text/xml"));
	}

	@Test
	public void desconhecidosCaemNoPadrao() {
		assertEquals("text/plain", FileMineType.getFileMineType("exe"));
		assertEquals("txt", FileMineType.getExtension("application/x-nada"));
		assertNull(FileMineType.getContentType(FileMineType.FILE_MINE_TYPE_DOCX));
		assertEquals("text/plain", FileMineType.getMineType("XYZ"));
	}
}
