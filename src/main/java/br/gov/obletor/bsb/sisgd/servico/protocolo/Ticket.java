package br.gov.obletor.bsb.sisgd.servico.protocolo;

import br.gov.obletor.bsb.sisgd.framework.cm.Campo;
import br.gov.obletor.bsb.sisgd.framework.cm.ConectorException;
import br.gov.obletor.bsb.sisgd.util.SystemLog;
import br.gov.obletor.bsb.sisgd.util.SystemProperties;
import br.gov.obletor.bsb.sisgd.util.security.HexBin;
import br.gov.obletor.bsb.sisgd.util.security.RC4;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Esta classe implementa um ticket
 * para recuperar documentos impressão sob demanda e scaner
 * 
 */

public class Ticket {

	/* Atributos da classe Ticket */
	String indice;

	String pid;

	String ipCliente;

	String usuarioFinal;

	String sistema;

	Date hora;

	short permissao;

	short validade;

	SimpleDateFormat dateFormat;

	String servidorCM;

	String chave;

	static final String contexto = "/sisgd/ServletSISGD?";

	/**
	 * Escolher a chave que será usada para processar a senha. A chave não
	 * pode ser nula nem em branco.
	 * 
	 * @throws ConectorException
	 * 
	 */
	public Ticket(String chave) throws ConectorException {
		if ((chave != null) && (chave.trim().length() > 0)) {
			this.chave = chave;
			this.dateFormat = new SimpleDateFormat("ddMMyyyyHHmmss");

			try {
				if (!SystemProperties.isLoadContext) {
					SystemProperties.loadProperties("CONECTOR");
				}
			} catch (Exception e) {
				throw new ConectorException(e.getMessage());
			}
		} else {
			SystemLog
					.debug("##### E R R O: Chave para criacao de senha em branco ou nulo.");
			throw new ConectorException(
					"Chave para criacao de senha em branco ou nulo.");

		}
	}

	public Ticket() {
		this.dateFormat = new SimpleDateFormat("ddMMyyyyHHmmss");
	}

	public void setServidorCM(String servidorCM) throws ConectorException {
		if ((servidorCM != null) && (servidorCM.trim().length() > 0)) {
			this.servidorCM = servidorCM;
		} else {
			SystemLog.debug("##### E R R O: Nome do servidor CM em branco ou nulo.");
			throw new ConectorException(
					"Nome do servidor CM em branco ou nulo.");
		}
	}

	public void setHora(Date hora) throws ConectorException {
		if (hora == null) {
			SystemLog
					.debug("##### E R R O: Hora usada para criação do link esta nulo.");
			throw new ConectorException(
					"Hora usada para criação do link esta nulo.");
		} else {
			this.hora = hora;
		}
	}

	public void setIndice(String indice) throws ConectorException {
		if ((indice != null) && (indice.trim().length() > 0)) {
			this.indice = indice;
		} else {
			SystemLog.debug("##### E R R O: Nome do indice em branco ou nulo.");
			throw new ConectorException("Nome do indice em branco ou nulo.");
		}
	}

	public void setIpCliente(String ipCliente) throws ConectorException {
		if ((ipCliente != null) && (ipCliente.trim().length() > 0)) {
			this.ipCliente = ipCliente;
		} else {
			SystemLog.debug("##### E R R O: IP do cliente em branco ou nulo.");
			throw new ConectorException("IP do cliente em branco ou nulo.");
		}
	}

	public void setPermissao(short permissao) throws ConectorException {

		this.permissao = permissao;
	}

	public void setPid(String pid) throws ConectorException {
		this.pid = pid;
	}

	public void setSistema(String sistema) throws ConectorException {
		if ((sistema != null) && (sistema.trim().length() > 0)) {
			this.sistema = sistema;
		} else {
			SystemLog.debug("##### E R R O: Nome do sistema em branco ou nulo.");
			throw new ConectorException("Nome do sistema em branco ou nulo.");
		}
	}

	public void setUsuarioFinal(String usuarioFinal) throws ConectorException {
		if ((usuarioFinal != null) && (usuarioFinal.trim().length() > 0)) {
			this.usuarioFinal = usuarioFinal;
		} else {
			SystemLog
					.debug("##### E R R O: Nome do usuario do sistema em branco ou nulo.");
			throw new ConectorException(
					"Nome do usuario do sistema em branco ou nulo.");
		}
	}

	public void setValidade(short validade) {
		this.validade = validade;
	}

	public void setChave(String chave) throws ConectorException {
		if ((chave != null) && (chave.trim().length() > 0)) {
			this.chave = chave;
		} else {
			SystemLog
					.debug("##### E R R O: Chave para criacao de senha em branco ou nulo.");
			throw new ConectorException(
					"Chave para criacao de senha em branco ou nulo.");
		}
	}

	/**
	 * Criptografar o ticket.
	 * <p>
	 * 
	 * 
	 * @return String
	 * 
	 * @throws Exception
	 */
	public String encodTicket() throws Exception {
		// Os campos sensíveis são criptografados com RC4 e convertidos para
		// hexadecimal; sistema e indice seguem em texto puro.
		String linkDoc = null;
		// Servidor CM
		linkDoc = "sv=" + new String(HexBin.toHex(RC4.encript(servidorCM.getBytes(), this.chave.getBytes())));
		// PID
		linkDoc += "&pi=" + new String(HexBin.toHex(RC4.encript(pid.getBytes(), this.chave.getBytes())));
		// ip do cliente
		linkDoc += "&ip=" + new String(HexBin.toHex(RC4.encript(ipCliente.getBytes(), this.chave.getBytes())));
		// usuario final
		linkDoc += "&us=" + new String(HexBin.toHex(RC4.encript(usuarioFinal.getBytes(), this.chave.getBytes())));
		// Sistema
		linkDoc += "&si=" + sistema;
		// Hora
		linkDoc += "&dt=" + new String(HexBin.toHex(RC4.encript(dateFormat.format(hora).getBytes(),this.chave.getBytes())));
		// Permissão
		linkDoc += "&pe=" + new String(HexBin.toHex(RC4.encript(String.valueOf(permissao).getBytes(),this.chave.getBytes())));
		// Validade do token
		linkDoc += "&va=" + new String(HexBin.toHex(RC4.encript(String.valueOf(validade).getBytes(),this.chave.getBytes())));
		// Indece
		linkDoc += "&ti=" + indice;

		return linkDoc;
	}

	/**
	 * Descriptografar um campo do ticket.
	 * <p>
	 * 
	 * 
	 * @param String
	 *            String com o valor do campo criptografado.
	 * 
	 * @return String valor do campo descriptografado
	 * 
	 * @throws ConectorException
	 *             caso ocorram problemas com a descriptografia
	 */
	public String decodeTicket(String campo) throws ConectorException {
		String result = null;

		if ((campo != null) && (campo.trim().length() > 0)) {
			try {
				if (campo != null) {
					result = new String(RC4.decript(HexBin.toBin(campo
							.getBytes()), this.chave.getBytes()));
				}
			} catch (Exception e) {
				throw new ConectorException(("Não foi possível decodificar o ticket. \n" + e
						.getMessage()));
			}
		} else {
			SystemLog.debug("##### E R R O: Campo em branco ou nulo.");
			throw new ConectorException("campo em branco ou nulo.");
		}

		return result;

	}

	// Páginas do acelerador e documentos GED
	// /////////////////////////////////////////////////////////////////////////

	/**
	 * Criar o link para ser usado na criação da sincronia.
	 * <p>
	 * 
	 * 
	 * @return String sincrinia
	 * 
	 * @throws ConectorException
	 */
	public static String getLinkSendk(String server) throws ConectorException {
		if ((server != null) && (server.trim().length() > 0)) {
			return "http://" + server + contexto + "ping=sendk";
		} else {
			SystemLog.debug("##### E R R O: Nome servidor em branco ou nulo.");
			throw new ConectorException("Nome servidor em branco ou nulo.");
		}
	}

	/**
	 * Recuperar o link da imagem.
	 * <p>
	 * 
	 * 
	 * @param String
	 *            ip do cliente que vai recuperar a imagem
	 * @param String
	 *            nome do sistema que vai processar a imagem
	 * 
	 * @return String url da imagem
	 * 
	 * @throws ConectorException
	 */
	public String getLinkImagem(String ip, String sistema)
			throws ConectorException {

		if ((ip != null) && (ip.trim().length() > 0)) {
			if ((sistema != null) && (sistema.trim().length() > 0)) {
				String servidor_LAN_CACHE = null;

				try {
					servidor_LAN_CACHE = SystemProperties.getServerLan(ip,
							sistema);
					return servidor_LAN_CACHE + contexto + this.encodTicket();
				} catch (Exception e) {
					throw new ConectorException(e.getMessage());
				}
			} else {
				SystemLog.debug("##### E R R O: Nome sistema em branco ou nulo.");
				throw new ConectorException(
						"Nome sistema em branco ou nulo.");
			}
		} else {
			SystemLog.debug("##### E R R O: IP em branco ou nulo.");
			throw new ConectorException("IP em branco ou nulo.");
		}
	}

	/**
	 * Método para coverter imagens.
	 * <p>
	 * 
	 * 
	 * @param link
	 *            original
	 * @param imagem
	 *            formato para o qual a imagem será convertida
	 */
	public String getLinkConverteImagem(String link, String imagem) {
		link += "&cv=" + imagem;
		return link;
	}

	/**
	 * Método para Anotar o documento com texto.
	 * <p>
	 * 
	 * 
	 * @param link
	 *            original
	 * @param texto
	 *            da da anotação
	 */
	public String getLinkAnotaEmImagem(String link, String texto) {
		try {
			link += "&tx=" + URLEncoder.encode(texto, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return link;
	}

	/**
	 * Método para concatenar imagens.
	 * <p>
	 * 
	 * 
	 * @param String
	 *            link original
	 * @param String
	 *            imagem imagem que será usada para concatenar
	 */
	public String getLinkConcatenaImagens(String link, String imagem) {
		int pos1 = imagem.indexOf("pi") + 3;
		int pos2 = imagem.indexOf("ip") - 1;

		imagem = imagem.substring(pos1, pos2);

		link += "&ci=" + imagem;
		return link;
	}

	/**
	 * Método para gerar marca dágua com um texto.
	 * <p>
	 * 
	 * 
	 * @param link
	 *            original
	 * @param imagem
	 *            texto da marca dágua
	 */
	public String getLinkMarcaDagua(String link, String imagem) {
		link += "&ma=" + imagem;
		return link;
	}
	
	/**
	 * Método para recuperar lotes de imagem.
	 * <p>
	 * 
	 * 
	 * @param link
	 *            original
	 * @param campos
	 *            campos que identificam o lote de imagens
	 */
	public String getLinkLoteImagens(String link,
			Campo[] campos) {

		String campo = "";
		// Monta a requisicao do lote de imagens
		for (int i = 0; i < campos.length; i++) {
			campo += campos[i].getNome() + "=" + campos[i].getValor() + ";";

			SystemLog.debug("Ticket - getLinkLoteImagens - Campo: "
					+ campos[i].getNome() + " / Valor: " + campos[i].getValor());
		}

		link += "&cp0=" + new String(HexBin.toHex(RC4.encript(campo
				.getBytes(), this.chave.getBytes())));
		return link;
	}

	/**
	 * Método para recuperar lotes de imagem em arquivo ZIP.
	 * <p>
	 * 
	 * 
	 * @param link
	 *            original
	 * @param campos
	 *            campos que identificam o lote de imagens
	 */
	public String getLinkLoteImagensZIP(String link,
			Campo[] campos) {

		String campo = "";
		// Monta a requisicao do lote de imagens
		for (int i = 0; i < campos.length; i++) {
			campo += campos[i].getNome() + "=" + campos[i].getValor() + ";";

			SystemLog.debug("Ticket - getLinkLoteImagens - Campo: "
					+ campos[i].getNome() + " / Valor: " + campos[i].getValor());
		}

		link += "&cpz=" + new String(HexBin.toHex(RC4.encript(campo
				.getBytes(), this.chave.getBytes())));
		return link;
	}

	static public String padR(String value, int tamanho, String filler) {
		int lenValor = value.length();

		if (lenValor == tamanho) {
			return value;
		} else if (lenValor < tamanho) {
			StringBuffer s = new StringBuffer(value);

			for (int i = 0; i < tamanho - lenValor; i++) {
				s.append(filler);
			}

			return s.toString();
		} else
			return value.substring(0, tamanho);
	}

	public static void main(String[] args) throws Exception {

		SystemLog.debug("INICIO...");

		SimpleDateFormat dateFormat = new SimpleDateFormat("ddMMyyyyHHmmss");

		Ticket ticket = new Ticket("senha");
		ticket.setServidorCM("CM");
		ticket.setHora(new Date());
		ticket.setIndice("NO_SISGD_001");
		ticket.setIpCliente("10.204.6.105");
		ticket.setPermissao((short) 2);
		ticket.setSistema("SISGD");
		ticket.setUsuarioFinal("u000001");
		ticket.setValidade((short) 50);
		ticket
				.setPid("90 3 ICM6 icmdes12 NO_SISGD_00159 26 A1001001A11B08B61902I6694018 A11B08B61902I669401 14 1019");
		String link = ticket.getLinkImagem("10.204.6.333", "SISGD");

		SystemLog.debug("#ProcessoCliente - cifrar - link: " + link);

	}

	


}
