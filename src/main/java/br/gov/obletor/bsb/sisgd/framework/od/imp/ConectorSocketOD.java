/*
 * Runs remote operations against the OD server over a channel managed by the base class. Every
 * supported operation follows the same sequence: iniciarCanal, then write with an operation name
 * and an argument array, then one read(true) whose result is cast to the expected type, with
 * finalizarCanal in a finally block. Any failure in that sequence, including a failed cast, is
 * rethrown as a ConectorException. Folder, versioning and document-writing operations are not
 * offered here and throw at once without opening a channel. The setters store user, permission and
 * server settings in inherited fields.
 */
package br.gov.obletor.bsb.sisgd.framework.od.imp;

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

public class ConectorSocketOD extends ConectorBase implements Conector, Serializable {
	
	private static final long serialVersionUID = 1L;
	
	public ConectorSocketOD() {
		
		// Marks the connector with the OD server type in the inherited tipoServidor field before
		// any operation is called.
		tipoServidor = SystemProperties.SERVER_OD;		
	}
	
	@Override
	public String[] listarIndices() throws ConectorException {
		String[] listaIndices = null;
		
		try {
			// The finally block pairs this iniciarCanal with finalizarCanal even when write, read
			// or the cast throws, so no path leaves the channel open.
			iniciarCanal();
			// Passes null instead of an argument array. listaServidores does the same, while the
			// other operations send an empty or filled array.
			write("listarIndices", null);
			// If the reply is not a String[], the ClassCastException is caught below and becomes a
			// ConectorException.
			listaIndices = (String[]) read(true);
			
		} catch (Exception e) {
			// Only the original message is carried over. The original exception is not attached as
			// the cause.
			throw new ConectorException(e.getMessage());
			
		} finally {
			finalizarCanal();
		}
		
		return listaIndices;
	}
	
	@Override
	public String[] listaServidores() throws ConectorException {
		String[] listaServidores = null;
		try {
			iniciarCanal();
			write("listaServidores", null);
			listaServidores = (String[]) read(true);
			
		} catch (Exception e) {
			throw new ConectorException("Erro na tentativa de executar listaServidores() " + e.getMessage());
			
		} finally {
			finalizarCanal();
		}
		return listaServidores;
	}
	
	@Override
	@SuppressWarnings("rawtypes")
	public Collection recuperarIndecesPesquisa() throws ConectorException {
		Collection colecaoIndices = null;
		
		try {
			iniciarCanal();
			// The reply is cast to a raw Collection, so the element type is whatever the server
			// sends and is not checked here.
			write("recuperarIndecesPesquisa", new Object[] {});
			colecaoIndices = (Collection) read(true);
			
		} catch (Exception e) {
			throw new ConectorException("Erro na tentativa de executar recuperarIndecesPesquisa() " + e.getMessage());
			
		} finally {
			finalizarCanal();
		}
		
		return colecaoIndices;
	}
	
	@Override
	public Boolean isConnected() throws ConectorException {
		Boolean retorno = null;
		
		try {
			iniciarCanal();
			write("isConnected", new Object[] {});
			// A null reply casts without error and is returned as null, so callers that unbox it
			// to a boolean would get a NullPointerException.
			retorno = (Boolean) read(true);
			
		} catch (Exception e) {
			throw new ConectorException("Erro na tentativa de executar isConnected() " + e.getMessage());
			
		} finally {
			finalizarCanal();
		}
		
		return retorno;
	}
	
	@Override
	public IndicePesquisa recuperarIndecePesquisa(String nomeIndece) throws ConectorException {
		IndicePesquisa indice = null;
		
		try {
			iniciarCanal();
			write("recuperarIndecePesquisa", new Object[] { nomeIndece });
			indice = (IndicePesquisa) read(true);
			
		} catch (Exception e) {
			throw new ConectorException("Erro na tentativa de executar localizarRecursos() " + e.getMessage());
			
		} finally {
			finalizarCanal();
		}
		
		return indice;
	}
	
	@Override
	public ColecaoItemRecurso localizarRecursos(IndicePesquisa indexPesquisa) throws ConectorException {
		ColecaoItemRecurso retorno = null;
		
		try {
			iniciarCanal();
			write("localizarRecursos", new Object[] { indexPesquisa });
			retorno = (ColecaoItemRecurso) read(true);
			
		} catch (Exception e) {
			throw new ConectorException("Erro na tentativa de executar localizarRecursos() " + e.getMessage());
			
		} finally {
			finalizarCanal();
		}
		
		return retorno;
	}
	
	@Override
	public ItemRecurso localizarLotesRecursos(IndicePesquisa indexPesquisa) throws ConectorException {
		ItemRecurso retorno = null;
		
		try {
			iniciarCanal();
			write("localizarLotesRecursos", new Object[] { indexPesquisa });
			retorno = (ItemRecurso) read(true);
			
		} catch (Exception e) {
			throw new ConectorException("Erro na tentativa de executar localizarLotesRecursos() " + e.getMessage());
			
		} finally {
			finalizarCanal();
		}
		
		return retorno;
	}
	
	@Override
	public ItemRecurso localizarRecurso(String identificadorObjeto) throws ConectorException {
		// This overload casts the reply to ItemRecursoSIGED, which is stricter than the
		// two-argument overload. Any other ItemRecurso implementation fails the cast and ends up
		// as a ConectorException.
		ItemRecursoSIGED retorno = null;
		
		try {
			iniciarCanal();
			// Sends the same operation name as the two-argument overload. The two differ only in
			// the argument array, which has one element here and two there.
			write("localizarRecurso", new Object[] { identificadorObjeto });
			retorno = (ItemRecursoSIGED) read(true);
			
		} catch (Exception e) {
			throw new ConectorException("Erro na tentativa de executar localizarRecurso() " + e.getMessage());
			
		} finally {
			finalizarCanal();
		}
		
		return retorno;
	}
	
	@Override
	public String getMineType(String PID, String indice) throws ConectorException {
		String retorno = null;
		
		try {
			iniciarCanal();
			// Only the two-argument form reaches the server. The single-argument getMineType
			// overload further down always throws.
			write("getMineType", new Object[] { PID, indice });
			retorno = (String) read(true);
			
		} catch (Exception e) {
			throw new ConectorException("Erro na tentativa de executar getMineType() " + e.getMessage());
			
		} finally {
			finalizarCanal();
		}
		
		return retorno;
	}
	
	@Override
	public ItemRecurso localizarRecurso(String PID, String indexClass) throws ConectorException {
		ItemRecurso retorno = null;
		
		try {
			iniciarCanal();
			write("localizarRecurso", new Object[] { PID, indexClass });
			retorno = (ItemRecurso) read(true);
			
		} catch (Exception e) {
			throw new ConectorException("Erro na tentativa de executar getMineType() " + e.getMessage());
			
		} finally {
			finalizarCanal();
		}
		
		return retorno;
	}
	
	@Override
	public String anexaMarcaDagua(String link, String nomeMarcaDagua) throws ConectorException {
		String retorno = null;
		try {
			iniciarCanal();
			write("anexaMarcaDagua", new Object[] { link, nomeMarcaDagua });
			retorno = (String) read(true);
			
		} catch (Exception e) {
			// The image operations print the stack trace to standard error before wrapping it and
			// prefix the message with "MSG OD: ". converteArquivo does the same but uses "MSG CM:
			// ".
			e.printStackTrace();
			throw new ConectorException("MSG OD: " + e.getMessage());
			
		} finally {
			finalizarCanal();
		}
		
		return retorno;
	}
	
	@Override
	public String concatenaImagens(String linkFrente, String linkVerso) throws ConectorException {
		String retorno = null;
		try {
			
			iniciarCanal();
			write("concatenaImagens", new Object[] { linkFrente, linkVerso });
			retorno = (String) read(true);
			
		} catch (Exception e) {
			e.printStackTrace();
			throw new ConectorException("MSG OD: " + e.getMessage());
			
		} finally {
			finalizarCanal();
		}
		
		return retorno;
	}
	
	@Override
	public String anotaEmImagem(String link, String texto) throws ConectorException {
		String retorno = null;
		
		try {
			iniciarCanal();
			write("anotaEmImagem", new Object[] { link, texto });
			retorno = (String) read(true);
			
		} catch (Exception e) {
			e.printStackTrace();
			throw new ConectorException("MSG OD: " + e.getMessage());
			
		} finally {
			finalizarCanal();
		}
		
		return retorno;
	}
	
	@Override
	public String converteArquivo(String link, String mimetype) throws ConectorException {
		String path = null;
		
		try {
			iniciarCanal();
			write("converteArquivo", new Object[] { link, mimetype });
			path = (String) read(true);
			
		} catch (Exception e) {
			e.printStackTrace();
			throw new ConectorException("MSG CM: " + e.getMessage());
			
		} finally {
			finalizarCanal();
		}
		
		return path;
	}

	@Override
	public void setIdThread(String idThread) {
	}

	@Override
	public ColecaoItemRecurso recuperarConteudoPasta(String ItemID)	throws ConectorException {
		// Like the other unsupported operations below, this throws before iniciarCanal, so no
		// channel is opened.
		throw new ConectorException("Esta funcionalidade não esta disponivel para este serviço");
	}

	@Override
	public String criaPasta(IndicePesquisa indexPesquisa) throws ConectorException {
		throw new ConectorException("Esta funcionalidade não esta disponivel para este serviço");	
	}

	@Override
	public void adicionaEmPasta(String ItemID, String DestinoID) throws ConectorException {
		throw new ConectorException("Esta funcionalidade não esta disponivel para este serviço");	
	}

	@Override
	public void removeDePasta(String ItemID, String FolderID) throws ConectorException {
		throw new ConectorException("Esta funcionalidade não esta disponivel para este serviço");	
		
	}

	@Override
	public ColecaoItemRecurso retornaPastasRelacionadosComDocumento(String itemID) throws ConectorException {
		throw new ConectorException("Esta funcionalidade não esta disponivel para este serviço");	
	}

	@Override
	public ItemRecurso localizarVersaoRecurso(String PID, String versao) throws ConectorException {
		throw new ConectorException("Esta funcionalidade não esta disponivel para este serviço");	
		
	}

	@Override
	public String gravarNovoDocumento(IndicePesquisa indexPesquisa, byte[] arquivo, String mimeType) throws ConectorException {
		throw new ConectorException("Esta funcionalidade não esta disponivel para este serviço");	
		
	}

	@Override
	public void gravarNovaVersaoDocumento(String ItemID, byte[] arquivo, String mimeType) throws ConectorException {
		throw new ConectorException("Esta funcionalidade não esta disponivel para este serviço");	
		
	}

	@Override
	public void apagarDocumento(String ItemID) throws ConectorException {
		throw new ConectorException("Esta funcionalidade não esta disponivel para este serviço");	
		
	}

	@Override
	public String reindexarDocumento(String ItemID, IndicePesquisa indexPesquisa) throws ConectorException {
		throw new ConectorException("Esta funcionalidade não esta disponivel para este serviço");	
		
	}
	
	@Override
	public void prefetch(String ItemID) throws ConectorException {
		throw new ConectorException("Esta funcionalidade não esta disponivel para este serviço");	
		
	}

	@Override
	public String getMineType(String ItemID) throws ConectorException {
		throw new ConectorException("Esta funcionalidade não esta disponivel para este serviço");	
		
	}

	/**
	 * The package-private getters and setters let code in this package configure the connector
	 * before it is used.
	 */
	String getIpUsuarioFinal() {
		return ipUsuarioFinal;
	}

	@Override
	public void setIpUsuarioFinal(String ipUsuarioFinal) {
		this.ipUsuarioFinal = ipUsuarioFinal;
	}

	short getPermissao() {
		return permissao;
	}

	@Override
	public void setPermissao(short permissao) {
		this.permissao = permissao;
	}

	String getSistema() {
		return sistema;
	}

	void setSistema(String sistema) {
		this.sistema = sistema;
	}

	void setServidorSISGD(String servidorSISGD) {
		// servidorSISGD is written through the class name, so it is a static field, and setting it
		// on one instance changes it for every ConectorSocketOD.
		ConectorSocketOD.servidorSISGD = servidorSISGD;
	}

	void setPortaSISGD(int portaSISGD) {
		// Unlike the server name, the port is an instance field and applies only to this
		// connector.
		this.portaServidorSISGD = portaSISGD;
	}

	String getUsuarioFinal() {
		return usuarioFinal;
	}

	@Override
	public void setUsuarioFinal(String usuarioFinal) {
		this.usuarioFinal = usuarioFinal;
	}

	@Override
	public ItemRecurso localizarLotesRecursosZIP(HashMap<String, String[]> itens) throws ConectorException {
		return null;
	}
}
