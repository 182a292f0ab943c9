/*
 * Translates between file extensions, MIME types and short content-type codes by scanning two
 * lookup tables. The first table pairs each MIME type with one or more extensions. The second
 * pairs a subset of those MIME types with one upper-case code. Each lookup scans its whole table,
 * compares without regard to case, and falls back to a fixed default when nothing matches. The
 * class holds no state besides these static tables.
 */
package br.gov.obletor.bsb.sisgd.util;

/**
 * Classe responsável pelas operações com Mine types 
 *
 *
 */
public class FileMineType {
	
	/**
	 * These constants are public static but not final. Both tables below copy their values once,
	 * when the class initializes, so assigning a new value later does not change any lookup.
	 */
	public static String FILE_MINE_TYPE_TXT = "text/plain";
	public static String FILE_MINE_TYPE_RTF = "text/richtext";
	public static String FILE_MINE_TYPE_XML = "text/xml";
	public static String FILE_MINE_TYPE_GIF = "image/gif";
	public static String FILE_MINE_TYPE_JPEG = "image/jpeg";
	public static String FILE_MINE_TYPE_PNG = "image/png";
	public static String FILE_MINE_TYPE_TIFF = "image/tiff";
	public static String FILE_MINE_TYPE_BMP = "image/bmp";
	public static String FILE_MINE_TYPE_DWG = "image/x-dwg";
	public static String FILE_MINE_TYPE_SVF = "image/x-svf";
	public static String FILE_MINE_TYPE_DXF = "image/x-dxf";
	public static String FILE_MINE_TYPE_MPEG = "video/mpeg";
	public static String FILE_MINE_TYPE_PDF = "application/pdf";
	public static String FILE_MINE_TYPE_WORD = "application/msword";
	public static String FILE_MINE_TYPE_EXCEL = "application/vnd.ms-excel";
	public static String FILE_MINE_TYPE_PPT = "application/vnd.ms-powerpoint";
	public static String FILE_MINE_TYPE_ZIP = "application/zip";
	public static String FILE_MINE_TYPE_DOCX = "application/vnd.openxmlformats-officedocument.wordprocessingml.document"; 
	public static String FILE_MINE_TYPE_XLSX = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"; 
	public static String FILE_MINE_TYPE_XLTX = "application/vnd.openxmlformats-officedocument.spreadsheetml.template"; 
	public static String FILE_MINE_TYPE_PPTX = "application/vnd.openxmlformats-officedocument.presentationml.presentation";
	public static String FILE_MINE_TYPE_PPSX = "application/vnd.openxmlformats-officedocument.presentationml.slideshow";
	

	
	
	/**
	 * Each row holds the MIME type at index 0 and its extensions from index 1 on. getExtension
	 * returns only the extension at index 1, so the first extension listed is the preferred one;
	 * for example, "image/jpeg" yields "jpg".
	 */
	private static Object[][] extensionFiles =  { 
		{ FILE_MINE_TYPE_GIF,"gif"},
		{ FILE_MINE_TYPE_JPEG,"jpg","jpeg","jpe"},
		{ FILE_MINE_TYPE_PNG,"png"},
		{ FILE_MINE_TYPE_TIFF,"tif","tiff"},
		{ FILE_MINE_TYPE_BMP,"bmp"},
		{ FILE_MINE_TYPE_PDF,"pdf"},
		{ FILE_MINE_TYPE_WORD,"doc"},
		{ FILE_MINE_TYPE_EXCEL,"xls"},
		{ FILE_MINE_TYPE_PPT,"ppt"},
		{ FILE_MINE_TYPE_TXT,"txt"},
		{ FILE_MINE_TYPE_ZIP,"zip"},
		{ FILE_MINE_TYPE_RTF,"rtf"},
		{ FILE_MINE_TYPE_XML ,"xml"},
		{ FILE_MINE_TYPE_DWG ,"dwg"},
		{ FILE_MINE_TYPE_SVF ,"svf"},
		{ FILE_MINE_TYPE_MPEG ,"mpeg","mpe","wmv","mpg","asf"},
		{ FILE_MINE_TYPE_DXF ,"dxf"},
		{ FILE_MINE_TYPE_DOCX ,"docx"},
		{ FILE_MINE_TYPE_XLSX ,"xlsx"},
		{ FILE_MINE_TYPE_XLTX ,"xltx"},
		{ FILE_MINE_TYPE_PPTX ,"pptx"},
		{ FILE_MINE_TYPE_PPSX ,"ppsx"}};
	
	/**
	 * Each row holds exactly two entries: the MIME type and its code. The Office Open XML and MPEG
	 * types have no row here, so getContentType returns null for them.
	 */
	private static Object[][] contentTypeFiles =  {
		{ FILE_MINE_TYPE_GIF,"GIF"},
		{ FILE_MINE_TYPE_JPEG,"JPG"},
		{ FILE_MINE_TYPE_PNG,"PNG"},
		{ FILE_MINE_TYPE_TIFF,"TIFF6"},
		{ FILE_MINE_TYPE_BMP,"BMP"},
		{ FILE_MINE_TYPE_PDF,"PDF"},
		{ FILE_MINE_TYPE_WORD,"DOCWORD"},
		{ FILE_MINE_TYPE_EXCEL,"MSEXCEL"},
		{ FILE_MINE_TYPE_PPT,"PPT"},
		{ FILE_MINE_TYPE_TXT,"TEXT"},
		{ FILE_MINE_TYPE_ZIP,"ZIP"},
		{ FILE_MINE_TYPE_RTF,"RTF"}, 
		{ FILE_MINE_TYPE_XML,"XML"},
		{ FILE_MINE_TYPE_DWG ,"DWG"},
		{ FILE_MINE_TYPE_SVF ,"SVF"},
		{ FILE_MINE_TYPE_DXF ,"DXF"}};
	
	/**
	 * Retornar a mime type do arquivo de acordo com a sua extensão.
	 * <p>
	 * 
	 * @param fileExtension extensão do arquivo 
	 * 
	 * @return String mime type do arquivo.
	 * 
	 * 
	 */
	public static String getFileMineType(String fileExtension) {
		// If the extension is not found, the method returns text/plain. A null argument throws
		// NullPointerException because the argument is the receiver of equalsIgnoreCase.
		String result = FILE_MINE_TYPE_TXT;
		for(int i=0; i < extensionFiles.length; i++) {		
			for(int j=1; j <extensionFiles[i].length; j++){
				// The scan does not stop at a match, so if an extension appeared in two rows, the
				// later row would win. With "JPE", the match is in the jpeg row at j=3, which
				// gives "image/jpeg".
				if (fileExtension.equalsIgnoreCase((String)extensionFiles[i][j])) {
					result = (String) extensionFiles[i][0];
				}
			}
		}
		return result;
	}
	/**
	 * Retornar a extensão do arquivo através do mime type.
	 * <p>
	 * 
	 * @param mimetype do arquivo 
	 * 
	 * @return String entensão do arquivo
	 * 
	 *  
	 */
	public static String getExtension(String mimetype) {
		// If the MIME type is unknown, the method returns "txt". For example, "application/word"
		// is not in the table, so it falls through to this default.
		String result = "txt";
		for(int i=0; i < extensionFiles.length; i++) {		
			if (mimetype.equalsIgnoreCase((String)extensionFiles[i][0])) {
				result = (String) extensionFiles[i][1];
			}
		}
		return result;
	} 
	
	public static String getContentType(String mimetype) {
		// Unlike the other lookups, this one defaults to null, so callers must check for null
		// before using the result.
		String result = null;
		for(int i=0; i < contentTypeFiles.length; i++) {		
			if (mimetype.equalsIgnoreCase((String)contentTypeFiles[i][0])) {
				result = (String) contentTypeFiles[i][1];
			}
		}
		return result;
	}
	
	public static boolean isImage(String mineType) {
		boolean result = false;
		
		// The check is a case-sensitive substring test anywhere in the string, so "image/x-dwg"
		// counts as an image but "IMAGE/GIF" does not.
		if(mineType.indexOf("image") != -1){
			result = true;
		}
			
		return result;
	}
	
	public static String getMineType(String ContentType) {
		// This is the reverse of getContentType: it searches the code column, and on no match it
		// returns text/plain rather than null. For example, "TIFF6" maps back to "image/tiff".
		String result = FILE_MINE_TYPE_TXT;
		for(int i=0; i < contentTypeFiles.length; i++) {		
			if (ContentType.equalsIgnoreCase((String)contentTypeFiles[i][1])) {
				result = (String) contentTypeFiles[i][0];
			}
		}
		return result;
	}
	/**
	 * Prints sample results for each lookup, including unmatched inputs that show the fallbacks:
	 * "txt" and null for "application/word".
	 */
	public static void main(String[] args) {
		
		System.out.println("valor: " + isImage("text/xml"));
		System.out.println("valor: " + isImage("image/jpeg"));
		
		System.out.println(getFileMineType("GIF"));
		System.out.println(getFileMineType("JPE"));
		System.out.println(getFileMineType("JPEG"));
		System.out.println(getFileMineType("PDF"));
		System.out.println(getFileMineType("doc"));
		
		
		System.out.println(getExtension("image/gif"));
		System.out.println(getExtension("image/jpeg"));
		System.out.println(getExtension("image/png"));
		System.out.println(getExtension("image/bmp"));
		System.out.println(getExtension("application/word"));
		
		System.out.println(getContentType("image/gif"));
		System.out.println(getContentType("image/jpeg"));
		System.out.println(getContentType("image/png"));
		System.out.println(getContentType("image/bmp"));
		System.out.println(getContentType("application/word"));
		
		System.out.println(getMineType("DOCWORD"));
		System.out.println(getMineType("PDF"));
		System.out.println(getMineType("MSEXCEL"));
		System.out.println(getMineType("PPT"));
		System.out.println(getMineType("TIFF6"));
		System.out.println(getMineType("BMP"));
		
	}

}
