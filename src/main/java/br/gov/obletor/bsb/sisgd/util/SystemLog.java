/*
 * Sends each message to the java.util.logging logger and, when a log file name is configured, also
 * appends a timestamped line with a level label to that file. debug, info and error differ only in
 * the logging level and label they hand to grava. The file name is looked up on every message, so
 * setting or clearing the JVM property takes effect at once, which RecursosSISGDTest relies on.
 */
package br.gov.obletor.bsb.sisgd.util;

import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Log do SISGD: grava pelo logger "sisgd.util" e, quando NOME_ARQUIVO_LOG esta definido
 * (propriedade da JVM ou sisgd.properties ja carregado), tambem no fim desse arquivo.
 */
public class SystemLog {

	private static final Logger logger = Logger.getLogger("sisgd.util");

	public static void debug(String mensagem) {
		grava(Level.FINE, "DEBUG", mensagem);
	}

	public static void info(String mensagem) {
		grava(Level.INFO, "INFO", mensagem);
	}

	public static void error(String mensagem) {
		grava(Level.SEVERE, "ERRO", mensagem);
	}

	/**
	 * Synchronized so concurrent callers append whole lines one at a time. The JVM property takes
	 * precedence, and sisgd.properties is read only when it has been loaded; a missing or blank
	 * name means logger only.
	 */
	private static synchronized void grava(Level nivel, String rotulo, String mensagem) {
		logger.log(nivel, mensagem);
		String arquivo = System.getProperty(SystemProperties.NOME_ARQUIVO_LOG);
		if (arquivo == null && SystemProperties.isLoadContext) {
			arquivo = SystemProperties.getPropertieValue(SystemProperties.NOME_ARQUIVO_LOG);
		}
		if (arquivo == null || arquivo.trim().length() == 0) {
			return;
		}
		try {
			// The file is opened in append mode and closed for each message, so earlier lines are
			// kept.
			PrintWriter log = new PrintWriter(new FileWriter(arquivo, true));
			log.println(new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date()) + " " + rotulo + " " + mensagem);
			log.close();
		} catch (Exception e) {
			logger.log(Level.WARNING, "Nao foi possivel gravar no arquivo de log " + arquivo + ": " + e.getMessage());
		}
	}

}
