/*
 * Acts as a client connector that forwards each supported operation to a remote side: it opens a
 * channel, writes the operation name with an argument array, blocks on read(true) for one reply
 * object, casts that reply to the method's return type and closes the channel in a finally block.
 * The channel helpers and the caller context fields (system, end user, IP, permission, server host
 * and port, server type) are inherited from ConectorBase. The constructor fixes the server type,
 * and the setters fill in the rest of the context before calls are made. Operations not served
 * here throw ConectorException at once, without opening a channel.
 */
package br.gov.obletor.bsb.sisgd.framework.odwek.imp;

import br.gov.obletor.bsb.sisgd.framework.cm.ColecaoItemRecurso;
import br.gov.obletor.bsb.sisgd.framework.cm.Conector;
import br.gov.obletor.bsb.sisgd.framework.cm.ConectorBase;
import br.gov.obletor.bsb.sisgd.framework.cm.ConectorException;
import br.gov.obletor.bsb.sisgd.framework.cm.IndicePesquisa;
import br.gov.obletor.bsb.sisgd.framework.cm.ItemRecurso;
import br.gov.obletor.bsb.sisgd.framework.cm.imp.ItemRecursoSIGED;
import br.gov.obletor.bsb.sisgd.util.SystemProperties;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;

public class ConectorSocketODWEK extends ConectorBase implements Conector, Serializable {

	/**
	 * Holds a thread identifier given through setIdThread; it starts as an empty string, not null.
	 */
	private String idThread = "";
	
	public void setIdThread(String idThread)
	{
		this.idThread = idThread;
	}
	
	public ConectorSocketODWEK()
	{
		// Fixes the inherited server type at construction; no method in this class changes it
		// afterwards.
		this.tipoServidor = SystemProperties.SERVER_ODWEK;
	}
	public String[] listarIndices() throws ConectorException {
		String[] result=null;
		try {
			// The channel is opened anew for every call and closed in finally, so each request in
			// this class is exactly one write followed by one read.
			iniciarCanal();
			// Passes null as the argument array, whereas the other parameterless calls below pass
			// an empty array.
			write("listarIndices", null);
			// If the reply is not a String[], the ClassCastException is caught below and rewrapped
			// just like a channel failure.
			result=(String[]) read(true);
		} catch (Exception e) {
			// Only the message text is carried into the new exception, so the original type and
			// stack trace are dropped; a null message appears as the word null.
			throw new ConectorException("Erro na tentativa de executar listarIndices() " + e.getMessage());	
		}
		finally
		{
			// Runs after a successful read and also after the catch block throws, so the channel
			// is closed on both paths.
			finalizarCanal();
		}
		return result;
	}

	public String[] listaServidores() throws ConectorException {
		String[] result=null;
		try {
			iniciarCanal();
			write("listaServidores", null);
			result=(String[]) read(true);
		} catch (Exception e) {
			throw new ConectorException("Erro na tentativa de executar listaServidores() " + e.getMessage());	
		}
		finally
		{
			finalizarCanal();
		}
		return result;
	}

	public Collection recuperarIndecesPesquisa() throws ConectorException {
		Collection result=null;
		try {
			iniciarCanal();
			write("recuperarIndecesPesquisa", new Object[0]);
			result=(Collection) read(true);
		} catch (Exception e) {
			throw new ConectorException("Erro na tentativa de executar recuperarIndecesPesquisa() " + e.getMessage());	
		}
		finally
		{
			finalizarCanal();
		}
		return result;
	}

	public Boolean isConnected() throws ConectorException {
		Boolean result=null;
		try {
			iniciarCanal();
			write("isConnected", new Object[0]);
			// The answer comes from the remote side, so this still needs a channel; if opening it
			// fails the method throws ConectorException rather than returning false.
			result=(Boolean) read(true);
		} catch (Exception e) {
			throw new ConectorException("Erro na tentativa de executar isConnected() " + e.getMessage());	
		}
		finally
		{
			finalizarCanal();
		}
		return result;
	}

	public IndicePesquisa recuperarIndecePesquisa(String nomeIndece)
			throws ConectorException {
		IndicePesquisa result=null;
		try {
			iniciarCanal();
			write("recuperarIndecePesquisa", new Object[]{nomeIndece});
			result=(IndicePesquisa) read(true);
		} catch (Exception e) {
			throw new ConectorException("Erro na tentativa de executar localizarRecursos() " + e.getMessage());	
		}
		finally
		{
			finalizarCanal();
		}
		return result;
	}

	public ColecaoItemRecurso localizarRecursos(IndicePesquisa indexPesquisa)
			throws ConectorException {
		ColecaoItemRecurso result = null;
		try {
			iniciarCanal();
			write("localizarRecursos", new Object[]{indexPesquisa});
			result=(ColecaoItemRecurso) read(true);
		} catch (Exception e) {
			throw new ConectorException("Erro na tentativa de executar localizarRecursos() " + e.getMessage());	
		}
		finally
		{
			finalizarCanal();
		}
		return result;
	}

	public ItemRecurso localizarLotesRecursos(IndicePesquisa indexPesquisa)
			throws ConectorException {
		ItemRecurso result = null;
		try {
			iniciarCanal();
			write("localizarLotesRecursos", new Object[]{indexPesquisa});
			result=(ItemRecurso) read(true);
		} catch (Exception e) {
			throw new ConectorException("Erro na tentativa de executar localizarLotesRecursos() " + e.getMessage());	
		}
		finally
		{
			finalizarCanal();
		}
		return result;
	}
	
	/**
	 * Sends the whole map as the single argument, each key paired with an array of strings.
	 */
	public ItemRecurso localizarLotesRecursosZIP(HashMap<String,String[]> itens) throws ConectorException {
		ItemRecurso result = null;
		try {
			iniciarCanal();
			write("localizarLotesRecursosZIP", new Object[]{itens});
			result=(ItemRecurso) read(true);
		} catch (Exception e) {
			throw new ConectorException("Erro na tentativa de executar localizarLotesRecursos() " + e.getMessage());	
		}
		finally
		{
			finalizarCanal();
		}
		return result;
	}

	public ItemRecurso localizarRecurso(String identificadorObjeto)
			throws ConectorException {
		// Declared with the narrower ItemRecursoSIGED type, so a reply that is some other
		// ItemRecurso implementation fails the cast and becomes a ConectorException, unlike the
		// two-argument overload below.
		ItemRecursoSIGED result = null;
		try {
			iniciarCanal();
			// Uses the same operation name as the two-argument overload; in the request the two
			// differ by the argument array length, one versus two.
			write("localizarRecurso", new Object[]{identificadorObjeto});
			result=(ItemRecursoSIGED) read(true);
		} catch (Exception e) {
			throw new ConectorException("Erro na tentativa de executar localizarRecurso() " + e.getMessage());	
		}
		finally
		{
			finalizarCanal();
		}
		return result;
	}

	/**
	 * This two-argument form reaches the remote side; the one-argument getMineType further down
	 * always throws.
	 */
	public String getMineType(String PID,String indice) throws ConectorException {
		String result=null;
		try {
			iniciarCanal();
			write("getMineType", new Object[]{PID,indice});
			result=(String) read(true);
		} catch (Exception e) {
			throw new ConectorException("Erro na tentativa de executar getMineType() " + e.getMessage());	
		}
		finally
		{
			finalizarCanal();
		}
		return result;
	}

	public ItemRecurso localizarRecurso(String PID, String indexClass)
			throws ConectorException {
	ItemRecurso result=null;
		try {
			iniciarCanal();
			write("localizarRecurso", new Object[]{PID,indexClass});
			result=(ItemRecurso) read(true);
		} catch (Exception e) {
			throw new ConectorException("Erro na tentativa de executar getMineType() " + e.getMessage());	
		}
		finally
		{
			finalizarCanal();
		}
		return result;
	}
	

	/**
	 * From here through getMineType(String), every operation always throws ConectorException
	 * without opening a channel, so callers must expect that for all write, folder, version,
	 * delete, reindex and prefetch calls.
	 */
	public String gravarNovoDocumento(IndicePesquisa indexPesquisa,
			byte[] arquivo, String mimeType) throws ConectorException {
		throw new ConectorException("Esta funcionalidade não esta disponivel para este serviço");
		}

	public ColecaoItemRecurso recuperarConteudoPasta(String ItemID)
			throws ConectorException {
		throw new ConectorException("Esta funcionalidade não esta disponivel para este serviço");
		}

	public String criaPasta(IndicePesquisa indexPesquisa)
			throws ConectorException {
		throw new ConectorException("Esta funcionalidade não esta disponivel para este serviço");
		}

	public void adicionaEmPasta(String ItemID, String DestinoID)
			throws ConectorException {
		throw new ConectorException("Esta funcionalidade não esta disponivel para este serviço");
		}

	public void removeDePasta(String ItemID, String FolderID)
			throws ConectorException {
		throw new ConectorException("Esta funcionalidade não esta disponivel para este serviço");
		}

	public ColecaoItemRecurso retornaPastasRelacionadosComDocumento(
			String itemID) throws ConectorException {
		throw new ConectorException("Esta funcionalidade não esta disponivel para este serviço");
		}

	public ItemRecurso localizarVersaoRecurso(String PID, String versao)
			throws ConectorException {
		throw new ConectorException("Esta funcionalidade não esta disponivel para este serviço");
	}

	public void gravarNovaVersaoDocumento(String ItemID, byte[] arquivo,
			String mimeType) throws ConectorException {
		throw new ConectorException("Esta funcionalidade não esta disponivel para este serviço");
		}

	public void apagarDocumento(String ItemID) throws ConectorException {
		throw new ConectorException("Esta funcionalidade não esta disponivel para este serviço");
		}

	public String reindexarDocumento(String ItemID,
			IndicePesquisa indexPesquisa) throws ConectorException {
		throw new ConectorException("Esta funcionalidade não esta disponivel para este serviço");
		}

	public void prefetch(String ItemID) throws ConectorException {
		throw new ConectorException("Esta funcionalidade não esta disponivel para este serviço");
		}

	public String getMineType(String ItemID) throws ConectorException {
		throw new ConectorException("Esta funcionalidade não esta disponivel para este serviço");
	}
	
	/**
	 * Unlike the lookups above, the image and file operations print the stack trace and prefix the
	 * message with a short tag before rethrowing; the reply is a String.
	 */
	public String anexaMarcaDagua(String link, String nomeMarcaDagua) throws ConectorException {
		String result=null;
		try {
			iniciarCanal();
			write("anexaMarcaDagua", new Object[]{link,nomeMarcaDagua});
			result=(String) read(true);
		} catch (Exception e) {
			e.printStackTrace();
			throw new ConectorException("MSG OD: " + e.getMessage());	
		}
		finally
		{
			finalizarCanal();
		}
		return result;
	}
	
	public String concatenaImagens(String linkFrente, String linkVerso) throws ConectorException {
		String result=null;
		try {
			iniciarCanal();
			write("concatenaImagens", new Object[]{linkFrente,linkVerso});
			result=(String) read(true);
		} catch (Exception e) {
			e.printStackTrace();
			throw new ConectorException("MSG OD: " + e.getMessage());	
		}
		finally
		{
			finalizarCanal();
		}
		return result;
	}
	
	public String anotaEmImagem(String link, String texto) throws ConectorException {
		String result=null;
		try {
			iniciarCanal();
			write("anotaEmImagem", new Object[]{link,texto});
			result=(String) read(true);
		} catch (Exception e) {
			e.printStackTrace();
			throw new ConectorException("MSG OD: " + e.getMessage());	
		}
		finally
		{
			finalizarCanal();
		}
		return result;
	}
	
	public String converteArquivo(String link, String mimetype) throws ConectorException {
		String result=null;
		try {
			iniciarCanal();
			write("converteArquivo", new Object[]{link,mimetype});
			result=(String) read(true);
		} catch (Exception e) {
			e.printStackTrace();
			// Uses the MSG CM tag where the three image operations above use MSG OD.
			throw new ConectorException("MSG CM: " + e.getMessage());	
		}
		finally
		{
			finalizarCanal();
		}
		return result;
	}
	
	/**
	 * This getter, the other getters, and setSistema, setServidorSISGD and setPortaSISGD are
	 * package-private, so only classes in this package can read the caller context or set the host
	 * and port; the remaining setters are public.
	 */
	String getIpUsuarioFinal() {
		return ipUsuarioFinal;
	}
	
	public void setIpUsuarioFinal(String ipUsuarioFinal) {
		this.ipUsuarioFinal = ipUsuarioFinal;
	}
	
	short getPermissao() {
		return permissao;
	}
	
	/**
	 * The permission is a short stored into the inherited field without range checks.
	 */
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
		this.servidorSISGD = servidorSISGD ;
	}
	
	/**
	 * The value passed as portaSISGD is stored into the inherited field portaServidorSISGD.
	 */
	void setPortaSISGD(int portaSISGD) {
		this.portaServidorSISGD = portaSISGD ;
	}

	String getUsuarioFinal() {
		 return usuarioFinal;
	}
	public void setUsuarioFinal(String usuarioFinal) {
		this.usuarioFinal = usuarioFinal;
	}

	/**
	 * Fixed so that serialized instances keep the same version identifier across recompilation of
	 * this class.
	 */
	private static final long serialVersionUID = 1L;

}
