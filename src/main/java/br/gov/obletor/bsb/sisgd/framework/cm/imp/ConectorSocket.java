/*
 * Client-side Conector that forwards each content-manager operation as a remote request instead of
 * doing the work itself. Every remote operation follows the same sequence inherited from
 * ConectorBase: iniciarCanal opens the channel, write sends the operation name with an argument
 * array, read fetches the reply, and finalizarCanal runs in a finally block whether or not the
 * call succeeded. With read(true) the reply is cast to the type the method returns; with
 * read(false) it is ignored. Failures, including a failed cast, are rethrown as ConectorException
 * carrying only the original message, usually prefixed by versao. The factory fills the system,
 * end-user, permission and server fields through the package-private setters before it calls
 * conectar.
 */
package br.gov.obletor.bsb.sisgd.framework.cm.imp;

import br.gov.obletor.bsb.sisgd.framework.cm.ColecaoItemRecurso;
import br.gov.obletor.bsb.sisgd.framework.cm.Conector;
import br.gov.obletor.bsb.sisgd.framework.cm.ConectorBase;
import br.gov.obletor.bsb.sisgd.framework.cm.ConectorException;
import br.gov.obletor.bsb.sisgd.framework.cm.IndicePesquisa;
import br.gov.obletor.bsb.sisgd.framework.cm.ItemRecurso;
import br.gov.obletor.bsb.sisgd.util.SystemLog;
import br.gov.obletor.bsb.sisgd.util.SystemProperties;

import java.io.File;
import java.io.Serializable;
import java.nio.file.Files;
import java.util.Collection;
import java.util.HashMap;

public class ConectorSocket extends ConectorBase implements Conector,
		Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Supplied by the factory after construction; each instance keeps its own copy.
	 */
	private String idThread = "";

	public void setIdThread(String idThread) {
		this.idThread = idThread;
	}

	public ConectorSocket() {
		// tipoServidor is inherited from ConectorBase; every socket connector starts marked with
		// the CM server type.
		tipoServidor = SystemProperties.SERVER_CM;
	}

	public String[] listaServidores() throws ConectorException {
		String result[] = null;

		try {
			iniciarCanal();

			// Sends null rather than an empty array as the argument list, as listarIndices does,
			// while isConnected sends an empty array.
			this.write("listaServidores", null);
			result = (String[]) this.read(true);

		} catch (Exception e) {
			throw new ConectorException(versao
					+ "Erro na tentativa de executar listaServidores() "
					+ e.getMessage());
		} finally {
			// Runs after both success and failure, so the channel is closed even when write, read
			// or the cast throws.
			finalizarCanal();
		}

		return result;
	}

	public Collection recuperarIndecesPesquisa() throws ConectorException {
		Collection result = null;

		try {
			iniciarCanal();

			this.write("recuperarIndecesPesquisa", new Object[0]);
			// The reply is cast directly; a reply of another type raises ClassCastException, which
			// the catch wraps like any other failure.
			result = (Collection) this.read(true);

		} catch (Exception e) {
			throw new ConectorException(versao
					+ "Erro na tentativa de executar recuperarIndecesPesquisa() "
					+ e.getMessage());
		} finally {
			finalizarCanal();
		}
		return result;
	}

	public Boolean isConnected() throws ConectorException {
		Boolean result = null;
		try {
			iniciarCanal();
			this.write("isConnected", new Object[] {});
			// The server's Boolean is returned as received, so a null reply gives a null result
			// rather than false.
			result = (Boolean) this.read(true);

		} catch (Exception e) {
			throw new ConectorException(versao
					+ "Erro na tentativa de executar isConnected() "
					+ e.getMessage());
		} finally {
			finalizarCanal();
		}

		return result;
	}

	public IndicePesquisa recuperarIndecePesquisa(String nomeIndece)
			throws ConectorException {

		IndicePesquisa result = null;

		try {
			iniciarCanal();
			this.write("recuperarIndecePesquisa",
					new Object[] { nomeIndece });
			result = (IndicePesquisa) this.read(true);

		} catch (Exception e) {
			throw new ConectorException(versao
					+ "Erro na tentativa de executar localizarRecursos() "
					+ e.getMessage());
		} finally {
			finalizarCanal();
		}
		return result;
	}

	public ColecaoItemRecurso localizarRecursos(IndicePesquisa indexPesquisa)
			throws ConectorException {
		ColecaoItemRecurso result = null;

		try {
			iniciarCanal();

			this.write("localizarRecursos",
					new Object[] { indexPesquisa });
			result = (ColecaoItemRecurso) this.read(true);
			// A null reply makes getTotalItens throw NullPointerException, which the catch turns
			// into a ConectorException, so this method never returns null.
			SystemLog.debug("*localizarRecursos - itens retornados: "
					+ result.getTotalItens());

		} catch (Exception e) {
			throw new ConectorException(versao
					+ "Erro na tentativa de executar localizarRecursos() "
					+ e.getMessage());
		} finally {
			finalizarCanal();
		}

		return result;
	}

	public ItemRecurso localizarLotesRecursos(IndicePesquisa indexPesquisa)
			throws ConectorException {
		ItemRecurso result = null;

		try {
			iniciarCanal();
			this.write("localizarLotesRecursos",
					new Object[] { indexPesquisa });
			result = (ItemRecurso) this.read(true);

		} catch (Exception e) {
			throw new ConectorException(versao
					+ "Erro na tentativa de executar localizarLotesRecursos() "
					+ e.getMessage());
		} finally {
			finalizarCanal();
		}
		return result;
	}

	public ItemRecurso localizarLotesRecursosZIP(
			HashMap<String, String[]> itens) throws ConectorException {
		ItemRecurso result = null;

		try {
			iniciarCanal();

			// The whole map, keys with their String[] values, travels as the single argument of
			// the request.
			this.write("localizarLotesRecursosZIP", new Object[] { itens });
			result = (ItemRecurso) this.read(true);

		} catch (Exception e) {
			throw new ConectorException(versao
					+ "Erro na tentativa de executar localizarLotesRecursos() "
					+ e.getMessage());
		} finally {
			finalizarCanal();
		}
		return result;
	}

	public ColecaoItemRecurso recuperarConteudoPasta(String ItemID)
			throws ConectorException {
		ColecaoItemRecurso result = null;

		try {
			iniciarCanal();

			this.write("recuperarConteudoPasta", new Object[] { ItemID });
			result = (ColecaoItemRecurso) this.read(true);

		} catch (Exception e) {
			throw new ConectorException(versao
					+ "Erro na tentativa de executar recuperarConteudoPasta() "
					+ e.getMessage());
		} finally {
			finalizarCanal();
		}
		return result;
	}

	public String criaPasta(IndicePesquisa indexPesquisa)
			throws ConectorException {
		String result = null;
		try {
			iniciarCanal();

			this.write("criaPasta", new Object[] { indexPesquisa });
			result = (String) this.read(true);

		} catch (Exception e) {
			throw new ConectorException(versao
					+ "Erro na tentativa de executar criaPasta() "
					+ e.getMessage());
		} finally {
			finalizarCanal();
		}
		return result;
	}

	public void adicionaEmPasta(String ItemID, String DestinoID)
			throws ConectorException {
		try {
			iniciarCanal();
			this.write("adicionaEmPasta", new Object[] { ItemID,
					DestinoID });
			// read(false) is still called before the channel closes; whatever it yields is ignored
			// because this operation returns nothing.
			this.read(false);

		} catch (Exception e) {
			throw new ConectorException(versao
					+ "Erro na tentativa de executar adicionaEmPasta() "
					+ e.getMessage());
		} finally {
			finalizarCanal();
		}
	}

	public void removeDePasta(String ItemID, String FolderID)
			throws ConectorException {
		try {
			iniciarCanal();
			this.write("removeDePasta",
					new Object[] { ItemID, FolderID });
			this.read(false);

		} catch (Exception e) {
			throw new ConectorException(versao
					+ "Erro na tentativa de executar removeDePasta() "
					+ e.getMessage());
		} finally {
			finalizarCanal();
		}
	}

	public ColecaoItemRecurso retornaPastasRelacionadosComDocumento(
			String itemID) throws ConectorException {
		ColecaoItemRecurso result = null;
		try {
			iniciarCanal();

			this.write("retornaPastasRelacionadosComDocumento",
					new Object[] { itemID });
			result = (ColecaoItemRecurso) this.read(true);

		} catch (Exception e) {
			throw new ConectorException(
					versao
							+ "Erro na tentativa de executar retornaPastasRelacionadosComDocumento() "
							+ e.getMessage());
		} finally {
			finalizarCanal();
		}
		return result;
	}

	public ItemRecurso localizarRecurso(String identificadorObjeto)
			throws ConectorException {
		ItemRecursoSIGED result = null;
		try {
			iniciarCanal();

			this.write("localizarRecurso",
					new Object[] { identificadorObjeto });
			// The reply is cast to the concrete ItemRecursoSIGED, not just ItemRecurso, so a reply
			// of any other ItemRecurso implementation fails the cast.
			result = (ItemRecursoSIGED) this.read(true);

		} catch (Exception e) {
			throw new ConectorException(versao
					+ "Erro na tentativa de executar localizarRecurso() "
					+ e.getMessage());
		} finally {
			finalizarCanal();
		}
		return result;
	}

	public ItemRecurso localizarVersaoRecurso(String PID, String versao)
			throws ConectorException {
		ItemRecursoSIGED result = null;

		try {
			iniciarCanal();

			// The PID and the requested version are sent together, in that order, as the request
			// arguments.
			this.write("localizarVersaoRecurso", new Object[] { PID,
					versao });
			result = (ItemRecursoSIGED) this.read(true);

		} catch (Exception e) {
			throw new ConectorException(
					versao
							+ "Erro na tentativa de executar localizarVersaoRecurso() "
							+ e.getMessage());
		} finally {
			finalizarCanal();
		}
		return result;
	}

	public String[] listarIndices() throws ConectorException {
		String result[] = null;
		try {
			iniciarCanal();
			this.write("listarIndices", null);
			result = (String[]) this.read(true);

		} catch (Exception e) {
			throw new ConectorException(versao
					+ "Erro na tentativa de executar listarIndices() "
					+ e.getMessage());
		} finally {
			finalizarCanal();
		}

		return result;
	}

	/*
	 * Gravacao do documento.
	 * 
	 * Este método só existe neste conector
	 */

	public String gravarNovoDocumento(IndicePesquisa indexPesquisa,
			String arquivo, String mimeType) throws ConectorException {
		String result = null;
		byte buffer[] = null;

		// O arquivo segue inteiro num so bloco.
		Integer numBlocos = 1;
		Integer posicao = 0;

		try {
			// The file is read whole into memory before the channel is opened, so a missing or
			// unreadable file fails before any request is written.
			buffer = Files.readAllBytes(new File(arquivo).toPath());
			iniciarCanal();

			// Uses the request name EnviaBufferArquivo, with arguments ordered index, MIME type,
			// bytes, block count and position; a count of 1 at position 0 means the single block
			// is the entire file.
			write("EnviaBufferArquivo", new Object[] { indexPesquisa,
					mimeType, buffer, numBlocos, posicao });
			result = (String) this.read(true);

		} catch (Exception e) {
			throw new ConectorException(
					versao
							+ "Erro na tentativa de executar gravarNovoDocumento() "
							+ e.getMessage());
		} finally {
			finalizarCanal();
		}

		return result;
	}

	public String gravarNovoDocumento(IndicePesquisa indexPesquisa,
			byte[] arquivo, String mimeType) throws ConectorException {
		String result = null;

		try {
			iniciarCanal();

			// Unlike the file-path overload, this one sends bytes already in memory under the
			// gravarNovoDocumento name, ordered index, bytes, MIME type.
			write("gravarNovoDocumento", new Object[] { indexPesquisa,
					arquivo, mimeType });
			result = (String) this.read(true);

		} catch (Exception e) {
			throw new ConectorException(
					versao
							+ "Erro na tentativa de executar gravarNovoDocumento() "
							+ e.getMessage());
		} finally {
			finalizarCanal();
		}
		return result;
	}

	public void gravarNovaVersaoDocumento(String ItemID, byte[] arquivo,
			String mimeType) throws ConectorException {
		try {
			iniciarCanal();

			write("gravarNovaVersaoDocumento", new Object[] { ItemID,
					arquivo, mimeType });
			this.read(false);

		} catch (Exception e) {
			throw new ConectorException(
					versao
							+ "Erro na tentativa de executar gravarNovaVersaoDocumento() "
							+ e.getMessage());
		} finally {
			finalizarCanal();
		}
	}

	public void apagarDocumento(String ItemID) throws ConectorException {
		try {
			iniciarCanal();

			write("apagarDocumento", new Object[] { ItemID });
			this.read(false);

		} catch (Exception e) {

			// The message puts a fixed Portuguese sentence before the original text instead of the
			// operation name used by the lookup methods.
			throw new ConectorException(versao
					+ "Não foi possivel apagar este documento. MSG CM: "
					+ e.getMessage());
		} finally {
			finalizarCanal();
		}
	}

	public String reindexarDocumento(String ItemID, IndicePesquisa indexPesquisa)
			throws ConectorException {
		String result = null;
		try {
			iniciarCanal();

			write("reindexarDocumento", new Object[] { ItemID, indexPesquisa });
			result = (String) this.read(true);

		} catch (Exception e) {
			throw new ConectorException(
					versao
							+ "Não foi possivel reindexar o documento. MSG CM: "
							+ e.getMessage());
		} finally {
			finalizarCanal();
		}
		return result;
	}

	public void prefetch(String ItemID) throws ConectorException {
		try {
			iniciarCanal();

			write("prefetch", new Object[] { ItemID });
			this.read(false);

		} catch (Exception e) {

			throw new ConectorException(
					versao
							+ "Não foi possivel executar o prefetch deste documento. MSG CM: "
							+ e.getMessage());
		} finally {
			finalizarCanal();
		}
	}

	public String getMineType(String ItemID) throws ConectorException {
		String result = null;
		try {
			iniciarCanal();

			write("getMineType", new Object[] { ItemID });
			result = (String) this.read(true);

		} catch (Exception e) {
			// The stack trace goes to standard error before wrapping, as in the image operations
			// below.
			e.printStackTrace();
			throw new ConectorException(
					versao
							+ "Não foi possivel retornar o MineType do documento. MSG CM: "
							+ e.getMessage());
		} finally {
			finalizarCanal();
		}
		return result;
	}

	public String anexaMarcaDagua(String link, String nomeMarcaDagua)
			throws ConectorException {
		String result = null;
		try {
			iniciarCanal();
			write("anexaMarcaDagua",
					new Object[] { link, nomeMarcaDagua });
			result = (String) this.read(true);

		} catch (Exception e) {
			e.printStackTrace();
			// These image and conversion operations prefix the message with MSG CM only, without
			// versao.
			throw new ConectorException("MSG CM: " + e.getMessage());
		} finally {
			finalizarCanal();
		}
		return result;
	}

	public String converteArquivo(String link, String mimetype)
			throws ConectorException {
		String result = null;
		try {
			iniciarCanal();

			write("converteArquivo", new Object[] { link, mimetype });
			result = (String) this.read(true);

		} catch (Exception e) {
			e.printStackTrace();
			throw new ConectorException("MSG CM: " + e.getMessage());
		} finally {
			finalizarCanal();
		}
		return result;
	}

	public String concatenaImagens(String linkFrente, String linkVerso)
			throws ConectorException {
		String result = null;
		try {
			iniciarCanal();

			// The front link is always sent first and the back link second.
			write("concatenaImagens", new Object[] { linkFrente, linkVerso });
			result = (String) this.read(true);

		} catch (Exception e) {
			e.printStackTrace();
			throw new ConectorException("MSG CM: " + e.getMessage());
		} finally {
			finalizarCanal();
		}
		return result;
	}

	public String anotaEmImagem(String link, String texto)
			throws ConectorException {
		String result = null;
		try {
			iniciarCanal();
			write("anotaEmImagem", new Object[] { link, texto });
			result = (String) this.read(true);

		} catch (Exception e) {
			e.printStackTrace();
			throw new ConectorException("MSG CM: " + e.getMessage());
		} finally {
			finalizarCanal();
		}

		return result;
	}

	/**
	 * These accessors are package-private or public so the factory, in the same package, can set
	 * the inherited request context before connecting.
	 */
	String getIpUsuarioFinal() {
		return this.ipUsuarioFinal;
	}

	public void setIpUsuarioFinal(String ipUsuarioFinal) {
		this.ipUsuarioFinal = ipUsuarioFinal;
	}

	short getPermissao() {
		return this.permissao;
	}

	public void setPermissao(short permissao) {
		this.permissao = permissao;
	}

	String getSistema() {
		return this.sistema;
	}

	void setSistema(String sistema) {
		this.sistema = sistema;
	}

	void setServidorSISGD(String servidorSISGD) {
		// Assigned through the class name, so servidorSISGD is a static field: setting it on one
		// ConectorSocket changes it for every instance.
		ConectorSocket.servidorSISGD = servidorSISGD;
	}

	void setPortaSISGD(int portaSISGD) {
		// The port, by contrast, is stored per instance.
		this.portaServidorSISGD = portaSISGD;
	}

	String getUsuarioFinal() {
		return this.usuarioFinal;
	}

	public void setUsuarioFinal(String usuarioFinal) {
		this.usuarioFinal = usuarioFinal;
	}

	public ItemRecurso localizarRecurso(String PID, String indexClass)
			throws ConectorException {
		// This two-argument lookup is not offered over the socket; it always throws without
		// opening a channel.
		throw new ConectorException(
				"Esta funcionalidade não esta disponivel para este serviço");

	}

	public String getMineType(String PID, String indice)
			throws ConectorException {
		// Always throws without opening a channel; the one-argument getMineType is the remote
		// variant.
		throw new ConectorException(
				"Esta funcionalidade não esta disponivel para este serviço");

	}

}
