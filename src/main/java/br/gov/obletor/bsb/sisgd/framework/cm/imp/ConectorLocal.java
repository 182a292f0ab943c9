/*
 * Adapts a content-manager datastore session (DKDatastoreICM) to the Conector interface. It
 * connects, searches item types through attribute queries, turns retrieved items into Campo and
 * ItemRecurso objects, and stores, versions, reindexes, annotates and groups documents and
 * folders. Every method that reaches the datastore, except prefetch, uses the single dsICM
 * session, so conectar must succeed first and logout ends it; prefetch opens its own temporary
 * session from lanServerName and CMServerName. Searches pass through retornaListaDDO, which builds
 * or takes a query and returns retrieved DDOs, and preencheItemRecurso, which converts each DDO.
 * Annotation, new-version and reindex writes check the item out, update it and check it in, and
 * retry the check-in if a step fails.
 */
package br.gov.obletor.bsb.sisgd.framework.cm.imp;

import br.gov.obletor.bsb.sisgd.framework.cm.Campo;
import br.gov.obletor.bsb.sisgd.framework.cm.ColecaoItemRecurso;
import br.gov.obletor.bsb.sisgd.framework.cm.Conector;
import br.gov.obletor.bsb.sisgd.framework.cm.ConectorException;
import br.gov.obletor.bsb.sisgd.framework.cm.IndicePesquisa;
import br.gov.obletor.bsb.sisgd.framework.cm.ItemRecurso;
import br.gov.obletor.bsb.sisgd.servico.protocolo.Ticket;
import br.gov.obletor.bsb.sisgd.util.FileMineType;
import br.gov.obletor.bsb.sisgd.util.ImageUtil;
import br.gov.obletor.bsb.sisgd.util.Imagem;
import br.gov.obletor.bsb.sisgd.util.SystemLog;
import br.gov.obletor.bsb.sisgd.util.SystemProperties;
import br.gov.obletor.bsb.sisgd.util.security.ObtemContaSenha;

import com.ibm.mm.sdk.common.DKConstant;
import com.ibm.mm.sdk.common.DKDDO;
import com.ibm.mm.sdk.common.DKDatastoreDefICM;
import com.ibm.mm.sdk.common.DKException;
import com.ibm.mm.sdk.common.DKFolder;
import com.ibm.mm.sdk.common.DKItemTypeViewDefICM;
import com.ibm.mm.sdk.common.DKLobICM;
import com.ibm.mm.sdk.common.DKNVPair;
import com.ibm.mm.sdk.common.DKParts;
import com.ibm.mm.sdk.common.DKPid;
import com.ibm.mm.sdk.common.DKPidICM;
import com.ibm.mm.sdk.common.DKResults;
import com.ibm.mm.sdk.common.DKSequentialCollection;
import com.ibm.mm.sdk.common.DKUsageError;
import com.ibm.mm.sdk.common.dkIterator;
import com.ibm.mm.sdk.server.DKDatastoreExtICM;
import com.ibm.mm.sdk.server.DKDatastoreICM;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Implementing DKConstant brings that interface's constants into scope, but the code passes its
 * numeric option values directly.
 */
public class ConectorLocal implements Conector, DKConstant {

	/**
	 * Shared session used by every method except prefetch. The constructor creates it unconnected,
	 * conectar opens it and logout tears it down.
	 */
	DKDatastoreICM dsICM = null;

	/**
	 * Passed to ObtemContaSenha in prefetch to look up the account and password, so
	 * setLanServerName must be called before prefetch.
	 */
	private String lanServerName = null; 

	/**
	 * Server that prefetch connects its temporary session to; set through setCMServerName.
	 */
	private String CMServerName = null;  
	
	/**
	 * Prefixed to most debug messages; it stays empty until setIdThread is called.
	 */
	private String idThread = "";

	public void setIdThread(String idThread){
		this.idThread = idThread;
	}
	
	/**
	 * Only builds the datastore object and makes no connection, so conectar has to run before any
	 * query or write. A construction failure is wrapped in ConectorException with the original
	 * message.
	 */
	public ConectorLocal() throws ConectorException {
		try {
			dsICM = new DKDatastoreICM();
		} catch (Exception e) {
			SystemLog.debug("##### E R R O: " + e.getMessage());
			throw new ConectorException(e.getMessage());
		}
	}

	/**
	 * Opens the shared dsICM session with the given server, user and password, passing an empty
	 * string as the fourth connect argument. The server and user go to the debug log, but the
	 * password does not. Any failure becomes a ConectorException.
	 */
	public void conectar(String usuarioCM, String senhaCM,
			String servidorCM) throws ConectorException {	
		SystemLog.debug(idThread + "ConectorLocal - conectar - INICIO");	
		try {		
			SystemLog.debug(idThread + "ConectorLocal - conectar() - Iniciando uma Conexao com o Content Manager ConectorLocal " + servidorCM + " " + usuarioCM);	
			dsICM.connect(servidorCM,usuarioCM,senhaCM,"");
			SystemLog.debug(idThread + "ConectorLocal - conectar() - Conexao obtida.");			
		} catch (Exception ex) {
			SystemLog.debug("##### E R R O: " + ex.getMessage());
			throw new ConectorException(ex.getMessage());
		}
	}

	/**
	 * Probes the session by evaluating a one-result query for a fixed item id. It does not matter
	 * whether anything matches: a completed evaluate gives TRUE and any exception gives FALSE.
	 */
	public Boolean isConnected(){
		SystemLog.debug(idThread + "ConectorLocal - isConnected - INICIO");	
		DKResults results=null;  
		Boolean result = null;
		// The options list ends with a pair named End. MAX_RESULTS 1 limits the probe to one row,
		// and the other values match the ones retornaListaDDO uses.
		DKNVPair options[] = new DKNVPair[3];
		options[0] = new DKNVPair("MAX_RESULTS", "1");
		options[1] = new DKNVPair("RETRIEVE_OPTION", new Integer(258)); 
		options[2] = new DKNVPair("End", null);
		try {		
			String cmd = "/*[@ITEMID=\"A1001001A01J09B00241C95000\"]"; 
			results = (DKResults) dsICM.evaluate(cmd, (short) 7, options);	
			result = new Boolean(true);
		} catch (Exception e) {
			result = new Boolean(false);
		}
		SystemLog.debug(idThread + "ConectorLocal - isConnected - result: " + result);
		return result;
	}

	protected void finalize() throws Throwable {
		super.finalize();
	}

	/**
	 * Disconnects and then destroys the shared session. If either step fails, the stack trace is
	 * printed and finalize is called, which only delegates to Object.finalize. No exception
	 * reaches the caller.
	 */
	public void logout() {
		SystemLog.debug(idThread + "ConectorLocal - logout - INICIO");	
		try {
			dsICM.disconnect();
			dsICM.destroy();
		} catch (Exception e) {
			e.printStackTrace();
			try {
				this.finalize();
			} catch (Throwable e1) {
				e1.printStackTrace();
			}
		}
	}

	public void setLanServerName(String lanServerName) {
		this.lanServerName = lanServerName;
	}

	public void setCMServerName(String CMServerName) {
		this.CMServerName = CMServerName;
	}

	/**
	 * Builds one IndicePesquisa for each entity name from listarIndices, in the order returned. If
	 * any item type fails, the partial list is discarded and the exception is rethrown with the
	 * inner message.
	 */
	public Collection recuperarIndecesPesquisa() throws ConectorException {
		SystemLog.debug(idThread + "ConectorLocal - recuperarIndecesPesquisa _ INICIO");	
		ArrayList list = new ArrayList();
		try {
			String indices[] = listarIndices();
			for(int i=0;i<indices.length;i++) {
				list.add(recuperarIndecePesquisa (indices[i]));
			}
		} catch (Exception e) {
			SystemLog.debug("##### E R R O: " + e.getMessage());
			throw new ConectorException(e.getMessage());
		}
		return list;
	}


	/**
	 * Returns the datastore's entity names unchanged. recuperarIndecesPesquisa describes each of
	 * them in turn.
	 */
	public String[] listarIndices() throws ConectorException {
		SystemLog.debug(idThread + "ConectorLocal - listarIndices - INICIO");	
		String[] result = null;
		try {  
			result = dsICM.listEntityNames();
		} catch (Exception e) {
			SystemLog.debug("##### E R R O: " + e.getMessage());
			throw new ConectorException(e.getMessage());
		}
		return result;
	}

	/**
	 * Describes one item type: its name, a maximum version count, and its attribute names as Campo
	 * objects that carry only a name. A null or blank name is rejected before any datastore call.
	 */
	public IndicePesquisa recuperarIndecePesquisa(String nomeIndice) throws ConectorException {
		SystemLog.debug(idThread + "ConectorLocal - recuperarIndecePesquisa - INICIO");	
		IndicePesquisa indiceResult;
		if ((nomeIndice != null) && (nomeIndice.trim().length() > 0)) {
			indiceResult = new IndicePesquisa();
			indiceResult.setNome(nomeIndice);
			try {
				DKDatastoreDefICM dsDefICM = (DKDatastoreDefICM) dsICM.datastoreDef();
				DKItemTypeViewDefICM itemType = (DKItemTypeViewDefICM)dsDefICM.retrieveItemTypeView(nomeIndice);			
				// When version control is 0, the maximum version is reported as 0; otherwise the
				// item type's own maximum is copied.
				if(itemType.getVersionControl()==0) {
					short numMaxVersao = 0;
					indiceResult.setNumMaximoVersao(numMaxVersao);
				} else {
					indiceResult.setNumMaximoVersao(itemType.getVersionMax());
				}					
				Campo[] campos = this.getIndexClassFields(nomeIndice);
				indiceResult.setCampos(campos);
			} catch (Exception e) {
				SystemLog.debug("##### E R R O: " + e.getMessage());
				throw new ConectorException(e.getMessage());
			}	  	
		} else {
			SystemLog.debug("##### E R R O: Indice de pesquisa inválido.");
			throw new ConectorException("Indice de pesquisa inválido.");
		}
		return indiceResult;
	}  

	/**
	 * Turns the item type's attribute names into Campo objects in the same order, leaving value
	 * and type at their defaults. It declares throws Exception, so callers wrap any failure.
	 */
	private Campo[] getIndexClassFields(String indexClassName) throws Exception {
		SystemLog.debug(idThread + "ConectorLocal - getIndexClassFields - INICIO");	
		Campo[] result = null;
		String[] vetor=null;
		if((indexClassName != null) && (indexClassName.trim().length() > 0)) { 
			vetor=dsICM.listEntityAttrNames(indexClassName);
			result = new Campo[vetor.length];      
			for (int i=0;i<vetor.length;i++) {				
				Campo campo = new Campo();
				campo.setNome(vetor[i]);
				result[i] =  campo;
			}
		} else {
			SystemLog.debug("##### E R R O: Indice de pesquisa inválido.");
			throw new ConectorException("Indice de pesquisa inválido.");
		}
		return result;
	}

	/**
	 * Runs the search through retornaListaDDO, which already throws ConectorException for bad
	 * input or a failed query, then converts each DDO. The first conversion failure aborts the
	 * whole search. No hits gives an empty collection of size 0.
	 */
	public ColecaoItemRecurso localizarRecursos (IndicePesquisa indexPesquisa) throws ConectorException {
		SystemLog.debug(idThread + "ConectorLocal - localizarRecursos - INICIO");	
		ColecaoItemRecursoSISGD result = null;
		ArrayList<DKDDO> listaDDO  = this.retornaListaDDO(indexPesquisa);
		result = new ColecaoItemRecursoSISGD(listaDDO.size());
		Iterator<DKDDO> iter = listaDDO.iterator();
		while (iter.hasNext()){
			DKDDO itemDDO = iter.next();
			try {		
				result.addItem(preencheItemRecurso(itemDDO));
			} catch (Exception e) {
				throw new ConectorException(e.getMessage());
			}
		}
		return result;
	}

	/**
	 * Looks up one item by its PID string: createDDO builds the object from the PID, and retrieve
	 * loads its attributes before conversion. A null or blank PID is rejected without touching the
	 * datastore.
	 */
	public ItemRecurso localizarRecurso(String PID) throws ConectorException { 
		SystemLog.debug(idThread + "ConectorLocal - localizarRecurso - INICIO");	
		ItemRecurso result = null;
		if ((PID != null) && (PID.trim().length() > 0)) {
			SystemLog.debug(idThread + "ConectorLocal - localizarRecurso - PID: " + PID);
			try {
				DKDDO itemDDO = (DKDDO) dsICM.createDDO(PID);
				itemDDO.retrieve();
				result = preencheItemRecurso(itemDDO);
			} catch (Exception e) {
				SystemLog.debug ("##### E R R O: " + e.getMessage() + " PID: " +  PID);
				throw new ConectorException(e.getMessage());
			}
		} else {
			SystemLog.debug ("##### E R R O: ItemID nulo ou vazio.");
			throw new ConectorException("ItemID nulo ou vazio");
		}
		// result is non-null here, because every failure above has already thrown.
		SystemLog.debug(idThread + "ConectorLocal - localizarRecurso - item: " + result.getNomeItemType());
		return result;
	}

	/**
	 * Builds a batch placeholder item without querying the datastore. It keeps only fields with a
	 * non-blank value and wraps them in an ItemRecursoSIGED that is not a folder, has an empty PID
	 * and uses the index name as item type.
	 */
	public ItemRecurso localizarLotesRecursos(IndicePesquisa indexPesquisa) throws ConectorException {
		SystemLog.debug(idThread + "ConectorLocal - localizarLotesRecursos - INICIO");		
		ItemRecursoSIGED result = null;
		Campo[] campos = indexPesquisa.getCampos();
		Campo[] camposResult = null;
		List<Campo> lista = new ArrayList<Campo>();		
		int totalItensPermitidos = 0;		
		// The limit comes from the NUMERO_ARQUIVOS_LOTE property. A non-numeric value makes
		// parseInt throw NumberFormatException, which leaves this method unwrapped.
		totalItensPermitidos  = Integer.parseInt(SystemProperties.getPropertieValue(SystemProperties.NUMERO_ARQUIVOS_LOTE));		
		SystemLog.debug(idThread + "ConectorLocal - localizarLotesRecursos - totalItensPermitidos: " + totalItensPermitidos);	
		int totalItens = campos.length;
		if (totalItens  == 0) {
			SystemLog.debug("##### E R R O: Total de itens e igual a 0");
			throw new ConectorException ("Total de itens e igual a 0");
		} else {		
			for (int i = 0 ; i <  totalItens ; i++) {
				if (campos[i].getValor()!=null)
					if (campos[i].getValor().trim().length()>0)
						lista.add(campos[i]);
			}
			camposResult = new Campo[lista.size()];
			for (int i = 0 ; i < lista.size(); i++) {
				camposResult[i] = lista.get(i);
			}
			// The limit is compared with the count of all fields received, including the blank
			// ones dropped above. For example, with a limit of 10, twelve fields of which eight
			// have values are rejected.
			if (totalItens <= totalItensPermitidos) {
				SystemLog.debug(idThread + "ConectorLocal - localizarLotesRecursos - totalItens: " + totalItens);	
				result = new ItemRecursoSIGED(camposResult);
				result.setIsPasta(false);
				result.setNomeItemType(indexPesquisa.getNome());
				result.setPID("");
			} else {
				SystemLog.debug("##### E R R O: Total de itens retornados e superior a " + totalItensPermitidos);
				throw new ConectorException("Total de itens retornados e superior a " + totalItensPermitidos);
			}
		}
		return result;
	}

	/**
	 * Builds a batch item for zip download from a map of file name to {item type, PID}. Each entry
	 * becomes a Campo named by the key with the value itemType=PID; for example, key a.pdf with
	 * {T, P} gives field a.pdf with value T=P. The result is a non-folder item of type
	 * LoteArquivoZIPCM with an empty PID, and no datastore call is made.
	 */
	public ItemRecurso localizarLotesRecursosZIP(HashMap<String, String[]> itens) throws ConectorException {
		SystemLog.debug(idThread + "ConectorLocal - localizarLotesRecursosZIP - INICIO");		
		ItemRecursoSIGED result = null;
		Campo[] campos = new Campo[itens.size()];		
		int totalItensPermitidos = 0;
		// Collects a plain-text trace of the failure. The catch block appends timestamped lines
		// and throws the whole text as the exception message.
		String ERRO = "";
		try {
			totalItensPermitidos  = Integer.parseInt(SystemProperties.getPropertieValue(SystemProperties.NUMERO_ARQUIVOS_LOTE));
			SystemLog.debug(idThread + "ConectorLocal - localizarLotesRecursosZIP - total Itens Permitidos: " + totalItensPermitidos);	
			SystemLog.debug(idThread + "ConectorLocal - localizarLotesRecursosZIP - total Itens recebidos: " + itens.size());	
			int totalItens = itens.size();
			if (totalItens  == 0) {			
				ERRO = ERRO + "ConectorLocal - localizarLotesRecursosZIP - Total de itens e igual a 0" + "\n"; 
				throw new ConectorException ("Total de itens e igual a 0");
			} else {			
				int i = 0;
				Set<String> keys = itens.keySet();
				for(String key: keys) {
					campos[i] = new Campo();
					campos[i].setNome(key);
					String[] valor = itens.get(key);
					// Exactly two values are required for each entry. Any other length aborts the
					// whole batch, including entries already converted.
					if (valor.length == 2) {						
						campos[i].setValor(valor[0] + "=" + valor[1]);
					} else {
						ERRO = ERRO + "ConectorLocal - localizarLotesRecursosZIP - O valores Itemtype e PID estao errados" + "\n";
						throw new ConectorException ("O valores Itemtype e PID estao errados");
					}
					SystemLog.debug(idThread + "ConectorLocal - localizarLotesRecursosZIP - nome arquivo: " + key + " | ItemType: " + valor[0] + " | PID: " + valor[1]);						
					i++;
				}			
				// The limit is checked only after every entry is converted, so a malformed entry
				// is reported before an oversized batch.
				if (totalItens <= totalItensPermitidos) {
					SystemLog.debug(idThread + "ConectorLocal - localizarLotesRecursosZIP - totalItens: " + totalItens);	
					result = new ItemRecursoSIGED(campos);
					result.setIsPasta(false);
					result.setNomeItemType("LoteArquivoZIPCM");
					result.setPID("");
				} else {					
					ERRO = ERRO + "ConectorLocal - localizarLotesRecursosZIP - Total de itens retornados e superior a " + totalItensPermitidos + "\n";
					throw new ConectorException("Total de itens retornados e superior a " + totalItensPermitidos);
				}
			}
		} catch(Exception ex) {
			// This method's own ConectorExceptions also land here, so every failure, including the
			// empty-map and over-limit cases, is rethrown with the accumulated ERRO text plus two
			// timestamped lines.
			Date now = new Date();
			SimpleDateFormat format = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");	    		
			ERRO = ERRO + format.format(now.getTime()) + "     ERROR sisgd.util  - ************ E R R O ************" + "\n";			
			ERRO = ERRO + format.format(now.getTime()) + "     ERROR sisgd.util  - ConectorLocal - localizarLotesRecursosZIP - ERRO: " + ex.getMessage() + "\n";
			throw new ConectorException(ERRO);
		}
		return result;
	}
	
	/**
	 * Converts a retrieved DDO into an ItemRecursoSIGED. It copies the attributes as name/value
	 * text fields, sets the folder flag from the item-type property, and records the PID string,
	 * version number and item type name. ERRO is reassigned before each stage, so a failure
	 * message names the stage that was running.
	 */
	private ItemRecurso preencheItemRecurso(DKDDO itemDDO) throws Exception{
		String ERRO = "";
		String log = "";
		try {
			ERRO = "ConectorLocal - preencheItemRecurso - Recupera campos do CM" + "\n";
			ArrayList listaCampos = new ArrayList();		  						

			// Attribute slots are read from index 1 up to dataCount()-1, and names containing
			// ICMPart are skipped. Each value is built by concatenating with an empty string, so a
			// null attribute becomes the text null.
			for(short i=1; i<itemDDO.dataCount();i++) {
				Campo campo = new Campo();					
				if (itemDDO.getDataName(i).indexOf("ICMPart") == -1) {
					campo.setNome(""+itemDDO.getDataName(i));
					campo.setValor(""+itemDDO.getData(i));
					listaCampos.add(campo);
				}
			}
			ERRO = "ConectorLocal - preencheItemRecurso - Cria array de campos" + "\n";
			Campo[] campos = new Campo[listaCampos.size()];				
			for (short i =0;i<listaCampos.size(); i++) {
				campos[i] = (Campo)(listaCampos.get(i));
			}
			listaCampos.clear();
			ItemRecursoSIGED itemSISGD = new ItemRecursoSIGED(campos);

			// tipo de item: 2 = pasta, 1 = documento
			short k = itemDDO.propertyId("item-type");
			// The flag is set only when propertyId gives a positive id and the value is 2 or 1.
			// Otherwise it keeps the ItemRecursoSIGED default.
			if (k>0){
				Short type = (Short)itemDDO.getProperty(k);
				if (type.shortValue() == 2)
					itemSISGD.setIsPasta(true);                       
				if (type.shortValue() == 1)
					itemSISGD.setIsPasta(false);                       
			}

			ERRO = "ConectorLocal - preencheItemRecurso - Recupera PidICM" + "\n";
			DKPidICM pid = (DKPidICM)itemDDO.getPidObject(); 
			String PID = pid.pidString();
			itemSISGD.setNumeroVersao(pid.getVersionNumber());
			itemSISGD.setNomeItemType(itemDDO.getObjectType());
			itemSISGD.setPID(PID);			
			return itemSISGD;
		} catch(Exception ex) {
			// getObjectType is called on the DDO again to build the message. The rebuilt text
			// replaces the original exception and carries its message inside.
			Date now = new Date();
			SimpleDateFormat format = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");	    		
			ERRO = ERRO + format.format(now.getTime()) + "     ERROR sisgd.util  - ************ E R R O ************" + "\n";			
			ERRO = ERRO + format.format(now.getTime()) + "     ERROR sisgd.util  - ConectorLocal - preencheItemRecurso - ERRO: " + ex.getMessage() + "\n";
			ERRO = ERRO + format.format(now.getTime()) + "     ERROR sisgd.util  - ConectorLocal - preencheItemRecurso - getObjectType(): " + itemDDO.getObjectType() + "\n";
			throw new ConectorException(ERRO);
		}
	}

	/**
	 * Shared search step: it validates the index, builds or takes the query, evaluates it and
	 * returns every hit after retrieving it. A null index, a blank name, or null or empty fields
	 * are rejected even when a ready-made query is supplied, because those checks run first.
	 */
	private ArrayList<DKDDO> retornaListaDDO(IndicePesquisa indexPesquisa) throws ConectorException{

		SystemLog.debug(idThread + "ConectorLocal - retornaListaDDO - INICIO");	
		ArrayList<DKDDO> listaDDO  = new ArrayList<DKDDO>();		
		DKResults results=null;
		dkIterator iter = null;
		String cmd ="";
		String log = "";
		String ERRO = "";
		try {
			if (indexPesquisa == null){
				ERRO = ERRO + "ConectorLocal - retornaListaDDO - Indice de pesquisa nulo." + "\n";
				throw new ConectorException("Indice de pesquisa nulo.");
			}
			if ((indexPesquisa.getNome() == null) || (indexPesquisa.getNome().trim().length() <= 0)){
				ERRO = ERRO + "ConectorLocal - retornaListaDDO - Nome do indice de pesquisa inválido ou nulo" + "\n";
				throw new ConectorException("Nome do indice de pesquisa inválido ou nulo");
			}
			Campo[] campos = indexPesquisa.getCampos();
			if ((campos == null) || (campos.length == 0)){
				ERRO = ERRO + "ConectorLocal - retornaListaDDO - Array do tipo Campos do Indice de pesquisa nulo ou vazio." + "\n";
				throw new ConectorException("Array do tipo Campos do Indice de pesquisa nulo ou vazio.");
			}
			// Without a ready-made query, an attribute query is built from the fields that have
			// non-blank values. For example, index DOC with NUM (type 1, value 42) and NOME (type
			// 2, value a"b) gives /DOC[@NUM=42 and @NOME="a""b"]. If no field has a value, the
			// text is /DOC[@].
			if (indexPesquisa.getQueryPesquisa() == null) {
				cmd="/"+indexPesquisa.getNome()+"[@";					
				for (int i = 0; i < campos.length; i++) {
					if (campos[i].getValor()!=null){
						if (campos[i].getValor().trim().length()>0){
							log = log + campos[i].getNome() + "=" + campos[i].getValor() + " " ;
							// The first condition follows [@ directly, and each later one is
							// joined with and @.
							if (!cmd.endsWith("[@"))
								cmd +=" and @";
							cmd+=campos[i].getNome();							
							// Types 2, 3 and 4 are quoted and escaped. Type 1 is inserted bare
							// after validaNumero confirms it parses as a number. A field of any
							// other type adds only its name, with no comparison.
							if (campos[i].getTipo() == 2){								
								cmd +="=\""+escapaLiteral(campos[i].getValor())+"\"";
							} 
							if (campos[i].getTipo() == 1){
								cmd +="="+validaNumero(campos[i].getValor());
							}
							if (campos[i].getTipo() == 3){
								cmd +="=\""+escapaLiteral(campos[i].getValor())+"\"";
							} 
							if (campos[i].getTipo() == 4){
								cmd +="=\""+escapaLiteral(campos[i].getValor())+"\"";
							} 
						}
					}
				}
				cmd +="]";
			} else {
				// A supplied query is evaluated verbatim, and it also stands as the logged values
				// if the search fails.
				cmd = indexPesquisa.getQueryPesquisa();
				log = cmd;
			}
			SystemLog.debug(idThread + "ConectorLocal - retornaListaDDO - cmd: " + cmd);
			ERRO = ERRO +  "ConectorLocal - retornaListaDDO - cmd: " + cmd + "\n";
			// The options ask for at most 100 results. The other two numeric values, 258 and 7,
			// are the same ones isConnected passes.
			DKNVPair options[] = new DKNVPair[3];
			options[0] = new DKNVPair("MAX_RESULTS", "100");
			options[1] = new DKNVPair("RETRIEVE_OPTION", new Integer(258)); 
			options[2] = new DKNVPair("End", null);        
			results = (DKResults)dsICM.evaluate(cmd, (short) 7, options);         
			iter = results.createIterator();		
			SystemLog.debug(idThread + "ConectorLocal - retornaListaDDO - itens retornados: " + results.cardinality());
			// An empty result leaves the list empty. Otherwise each hit is retrieved in full
			// before being kept, in iterator order.
			if (results.cardinality() == 0) {							
			} else {
				while (iter.more()){
					DKDDO itemddo = (DKDDO)iter.next();
					itemddo.retrieve();
					if (itemddo != null)
						listaDDO.add(itemddo);					
				}	
			}
		} catch(Exception ex) {
			// Wraps the failure in timestamped lines that hold the query, the index name and the
			// field values collected so far. The name is read null-safely because the index itself
			// may be the null that caused the error.
			Date now = new Date();
			SimpleDateFormat format = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");	    		
			ERRO = ERRO + format.format(now.getTime()) + "     ERROR sisgd.util  - ************ E R R O ************" + "\n";			
			ERRO = ERRO + format.format(now.getTime()) + "     ERROR sisgd.util  - ConectorLocal - retornaListaDDO - ERRO: " + ex.getMessage() + "\n";
			ERRO = ERRO + format.format(now.getTime()) + "     ERROR sisgd.util  - ConectorLocal - retornaListaDDO - indexPesquisa.getNome(): " + (indexPesquisa != null ? indexPesquisa.getNome() : null) + "\n";
			ERRO = ERRO + format.format(now.getTime()) + "     ERROR sisgd.util  - ConectorLocal - retornaListaDDO - Valores: " + log + "\n";
			throw new ConectorException(ERRO);
		}

		return listaDDO;
	}
	
	/**
	 * Doubles every double quote so the value can sit inside a quoted query literal; for example,
	 * a"b becomes a""b.
	 */
	private static String escapaLiteral(String valor) {
		return valor.replace("\"", "\"\"");
	}

	/**
	 * Parses the trimmed text as a BigDecimal only so that non-numbers fail with
	 * NumberFormatException. The original untrimmed text is returned, so a value with a leading
	 * space enters the query with that space.
	 */
	private static String validaNumero(String valor) {
		new java.math.BigDecimal(valor.trim());
		return valor;
	}

	/**
	 * Searches one item type by a single field and returns the first hit, or null when nothing
	 * matches. Errors from retornaListaDDO propagate.
	 */
	private DKDDO retornaDDO(Campo campo, String nomeItemType) throws ConectorException {
		SystemLog.debug(idThread + "ConectorLocal - retornaDDO - INICIO");
		DKDDO dkDDO = null;
		IndicePesquisa indexPesquisa = new IndicePesquisa();
		indexPesquisa.setNome(nomeItemType);
		Campo []campos = new Campo[1];
		campos[0] = campo;
		indexPesquisa.setCampos(campos);
		ArrayList<DKDDO> listaDDO =  retornaListaDDO(indexPesquisa);
		if (listaDDO.size() >= 1)
			dkDDO = listaDDO.get(0);
		return dkDDO;
	}

	/**
	 * Returns the link built by Ticket.getLinkMarcaDagua from the given link and name; the
	 * datastore is not touched.
	 */
	public String anexaMarcaDagua(String link, String nomeMarcaDagua)
	throws ConectorException {
		SystemLog.debug(idThread + "ConectorLocal - anexaMarcaDagua - INICIO");		
		Ticket ticket = new Ticket();
		return ticket.getLinkMarcaDagua(link, nomeMarcaDagua);
	}

	/**
	 * Returns the link built by Ticket.getLinkConcatenaImagens from the two links; the datastore
	 * is not touched.
	 */
	public String concatenaImagens (String linkFrente, String linkVerso) throws ConectorException{
		SystemLog.debug(idThread + "ConectorLocal - concatenaImagens - INICIO");		
		Ticket ticket = new Ticket();
		return ticket.getLinkConcatenaImagens(linkFrente, linkVerso);
	}

	/**
	 * Returns the link built by Ticket.getLinkAnotaEmImagem from the link and text; the datastore
	 * is not touched.
	 */
	public String anotaEmImagem(String link, String texto)throws ConectorException{
		SystemLog.debug(idThread + "ConectorLocal - anotaEmImagem - INICIO");		
		Ticket ticket = new Ticket();
		return ticket.getLinkAnotaEmImagem(link, texto);
	}

	/**
	 * Returns the link built by Ticket.getLinkConverteImagem from the link and MIME type; the
	 * datastore is not touched.
	 */
	public String converteArquivo(String link, String mimetype)
	throws ConectorException{
		SystemLog.debug(idThread + "ConectorLocal - converteArquivo - INICIO");		
		Ticket ticket = new Ticket();
		return ticket.getLinkConverteImagem(link, mimetype);
	}

	/**
	 * Loads the item by PID and removes it with del. Any failure becomes a ConectorException with
	 * the original message.
	 */
	public void apagarDocumento(String PID) throws ConectorException {
		SystemLog.debug(idThread + "ConectorLocal - apagarDocumento - INICIO");		
		try {
			DKDDO itemddo = (DKDDO) dsICM.createDDO(PID);
			itemddo.retrieve();
			itemddo.del();
		} catch (Exception e) {
			SystemLog.debug("##### E R R O: " + e.getMessage());
			throw new ConectorException(e.getMessage());
		}  
	}


	/**
	 * Creates a new item of the named type, fills the matching attributes, attaches the file as a
	 * single base part, adds the item and returns the new PID string. A null index, a blank name
	 * and a null field array are rejected first, and null entries in the array are skipped.
	 */
	public String gravarNovoDocumento(IndicePesquisa indexPesquisa, byte[] arquivo,
			String mimeType) throws ConectorException {
		SystemLog.debug(idThread + "ConectorLocal - gravarNovoDocumento - INICIO");		
		DKDDO ddo;
		short dataId = 0;
		String itemid = null;
		Campo[] campos = null;
		String log = "";
		if (indexPesquisa == null) {
			SystemLog.debug("##### E R R O: Indice de pesquisa nulo.");
			throw new ConectorException("Indice de pesquisa nulo.");
		}
		if ((indexPesquisa.getNome() == null) || (indexPesquisa.getNome().trim().length() <= 0)) {
			SystemLog.debug("##### E R R O: Nome do indice de pesquisa inválido ou nulo.");
			throw new ConectorException("Nome do indice de pesquisa inválido ou nulo");
		}
		try {
			campos = indexPesquisa.getCampos();
			if (campos == null) {
				SystemLog.debug("##### E R R O: Array do tipo Campos do Indice de pesquisa nulo");
				throw new ConectorException("Array do tipo Campos do Indice de pesquisa nulo.");
			}
			// Each field is matched case-insensitively against the new DDO's attribute names. A
			// field with no matching attribute is ignored without error.
			ddo = (DKDDO) dsICM.createDDO(indexPesquisa.getNome(), 1);
			for(int i=0;i<campos.length; i++) {
				if (campos[i] != null) {
					String nomeCampo = campos[i].getNome().trim();				
					// Both name and value are trimmed before use, so surrounding spaces never
					// reach the stored attribute.
					String valorCampo = campos[i].getValor().trim();										
					if (nomeCampo != null) {
						if (valorCampo == null) {
							SystemLog.debug("##### E R R O: O valor do campo " + nomeCampo + " esta nulo.");							
							throw new ConectorException("O valor do campo " + nomeCampo + " esta nulo.");
						}
						log = log + nomeCampo + "=" + valorCampo + " | " ;
						for(int h = 1; h <= ddo.dataCount();h++) {
							String nomeData = ddo.getDataName((short)h);
							if (nomeCampo.compareToIgnoreCase(nomeData) == 0) {
								dataId = ddo.dataId(nomeData);									
								SystemLog.debug(idThread + "ConectorLocal - gravarNovoDocumento - Campo: " + nomeCampo + " - valor: " + valorCampo);
								// DT_GERACAO is read by fixed positions: year from characters 0-3,
								// month 5-6, day 8-9, hour 11-12, minute 14-15 and second 17-18,
								// so text shaped like yyyy-MM-dd HH:mm:ss fits. The month is
								// reduced by one because Calendar months start at 0. clear()
								// zeroes the milliseconds before the Timestamp is built.
								if (nomeCampo.compareToIgnoreCase("DT_GERACAO") == 0) {
									SystemLog.debug(idThread + "ConectorLocal - gravarNovoDocumento - DT_GERACAO");
									java.util.Calendar c = java.util.Calendar.getInstance();
									c.clear();
									int ano = Integer.parseInt((valorCampo.substring(0, 4)));
									int mes = Integer.parseInt((valorCampo.substring(5, 7))) - 1;
									int dia = Integer.parseInt((valorCampo.substring(8, 10)));
									int hor = Integer.parseInt((valorCampo.substring(11, 13)));
									int min = Integer.parseInt((valorCampo.substring(14, 16)));
									int seg = Integer.parseInt((valorCampo.substring(17, 19)));
									c.set(ano, mes, dia, hor,min,seg);										
									java.sql.Timestamp t = new java.sql.Timestamp(c.getTimeInMillis());
									ddo.setData(dataId, t);
								} else if (nomeCampo.compareToIgnoreCase("DT_CONTRATO_EMPREENDIMENTO") == 0) {
									SystemLog.debug(idThread + "ConectorLocal - gravarNovoDocumento - DT_CONTRATO_EMPREENDIMENTO");
									// These three date fields expect dd/MM/yyyy split on slashes.
									// The java.sql.Date (year, month, day) constructor takes the
									// year minus 1900 and a 0-based month, so year 2000 is passed
									// as 100 and month 03 as 2.
									String[] data = valorCampo.split("/");									
									int dia = Integer.parseInt(data[0]);
									int mes = Integer.parseInt(data[1]) - 1;
									int ano = Integer.parseInt(data[2]) - 1900;										
									java.sql.Date valorData = new java.sql.Date(ano, mes, dia);																		
									ddo.setData(dataId, valorData);
								} else if (nomeCampo.compareToIgnoreCase("DT_APURACAO_CUSTO") == 0) {
									SystemLog.debug(idThread + "ConectorLocal - gravarNovoDocumento - DT_APURACAO_CUSTO");
									String[] data = valorCampo.split("/");									
									int dia = Integer.parseInt(data[0]);
									int mes = Integer.parseInt(data[1]) - 1;
									int ano = Integer.parseInt(data[2]) - 1900;										
									java.sql.Date valorData = new java.sql.Date(ano, mes, dia);																		
									ddo.setData(dataId, valorData);
								} else if (nomeCampo.compareToIgnoreCase("DT_SALDO") == 0) {
									SystemLog.debug(idThread + "ConectorLocal - gravarNovoDocumento - DT_SALDO");
									String[] data = valorCampo.split("/");									
									int dia = Integer.parseInt(data[0]);
									int mes = Integer.parseInt(data[1]) - 1;
									int ano = Integer.parseInt(data[2]) - 1900;										
									java.sql.Date valorData = new java.sql.Date(ano, mes, dia);																		
									ddo.setData(dataId, valorData);									
								} else {
									// Any other matched attribute is stored as the trimmed string.
									ddo.setData(dataId, valorCampo);
								}								
							}
						}								
					}
				}
			}  	
			// Only a null file is refused. The check comes after the attributes are set but before
			// add, so nothing is stored when it fails.
			if (arquivo == null) {
				SystemLog.debug("##### E R R O: Arquivo com tamanho 0 ou nulo .");
				throw new ConectorException("Arquivo com tamanho 0 ou nulo");					
			}
			// The content part is created as an ICMBASE object with the given MIME type and part
			// number 1. It is appended to the item's DKParts attribute only if the type has one;
			// otherwise the item is added with no content.
			DKLobICM xdo = (DKLobICM) dsICM.createDDO("ICMBASE",128);
			xdo.setMimeType(mimeType);
			xdo.setContent(arquivo);
			xdo.setPartNumber(1);
			short dataid = ddo .dataId ("ATTR","DKParts");
			if (dataid != 0) {
				DKParts parts = (DKParts)ddo.getData(dataid);               
				parts.addElement(xdo);
			}	
			// The returned PID is read from the DDO after add has stored the item.
			ddo.add();
			DKPid pidretorno = ddo.getPidObject();
			itemid = pidretorno.pidString();
			SystemLog.debug("Valores: " + log);
			SystemLog.debug("PID: " + itemid);
		} catch (Exception e) {
			SystemLog.debug("##### E R R O: " + e.getMessage() + " valores: " + log);
			throw new ConectorException(e.getMessage());
		}		
		return itemid;
	}

	/**
	 * Returns the MIME type of the item's ICMBASE part. The result is null when the item has no
	 * DKParts attribute or no such part, and with several base parts the last one iterated wins.
	 * Every part is retrieved before its type is checked.
	 */
	public String getMineType(String PID) throws ConectorException {
		SystemLog.debug(idThread + "ConectorLocal - getMineType - INICIO");		
		DKDDO ddo=null;
		DKLobICM 	xdo=null;
		String result = null;
		try {
			ddo = (DKDDO) dsICM.createDDO(PID); 
			ddo.retrieve();			
			short dataid = ddo .dataId ("ATTR","DKParts");
			if (dataid != 0) {
				DKParts parts = (DKParts)ddo.getData(dataid);
				for (dkIterator pIter2 = parts.createIterator(); pIter2.more();) {
					xdo = (DKLobICM)pIter2.next();
					xdo.retrieve();
					if (xdo.getObjectType().equalsIgnoreCase("ICMBASE"))
						result = xdo.getMimeType();
				}
			}
		} catch (DKUsageError e) {
			SystemLog.debug("##### E R R O: " + e.getMessage());
			throw new ConectorException(e.getMessage());
		} catch (Exception e) {
			SystemLog.debug("##### E R R O: " + e.getMessage());
			throw new ConectorException(e.getMessage());
		}
		return result;
	}
	
	/**
	 * Loads the item and fills a Documento from its parts: ICMBASE supplies the MIME type and
	 * content, and ICMANNOTATION supplies the annotation content. Later parts of the same type
	 * overwrite earlier ones. An item without parts returns an empty Documento, not null.
	 */
	public Documento getDocumento(String PID) throws ConectorException {
		SystemLog.debug(idThread + "ConectorLocal - getDocumento - INICIO");	
		DKDDO 		ddo=null;
		DKLobICM 			xdo=null;
		Documento res= null;
		SystemLog.debug(idThread + "ConectorLocal - getDocumento - PID: " + PID);
		try {
			res = new Documento();		
			ddo = (DKDDO) dsICM.createDDO(PID);			
			ddo.retrieve();			
			short dataid = ddo .dataId ("ATTR","DKParts");
			if (dataid != 0) {
				DKParts parts = (DKParts)ddo.getData(dataid);
				for (dkIterator pIter2 = parts.createIterator(); pIter2.more();) {
					xdo = (DKLobICM)pIter2.next();
					xdo.retrieve();
					if (xdo.getObjectType().equalsIgnoreCase("ICMBASE")) {
						res.setTipoDocumento(xdo.getMimeType());
						res.setStream(xdo.getContent());
						SystemLog.debug(idThread + "ConectorLocal - getDocumento - MimeType: " + xdo.getMimeType() );	
					}
					if (xdo.getObjectType().equalsIgnoreCase("ICMANNOTATION")){						
						res.setStreamAnotacao (xdo.getContent());						
					}
				}
			}
		} catch (Exception e) {
			SystemLog.debug("##### E R R O: " + e.getMessage());	
			e.printStackTrace();
			throw new ConectorException(e.getMessage());
		}  
		return res;
	}	

	/**
	 * Builds a list of images for a batch. Each field is searched on its own against the index
	 * item type, first hits are converted, folders are skipped and each document's content is
	 * loaded. TIF content is converted through ImageUtil.toJPG with 60 as given, JPG passes
	 * through, and any other extension aborts the whole batch.
	 */
	public List getLoteDocumento(IndicePesquisa indexPesquisa) throws ConectorException {
		SystemLog.debug(idThread + "ConectorLocal - getLoteDocumento - INICIO");		
		ByteArrayOutputStream imageBuffer=null;
		Documento docAtual 	= null;
		ArrayList<DKDDO> listaDDO  = new ArrayList<DKDDO>();
		Campo[] campos = indexPesquisa.getCampos();
		// These lookups sit outside the try block, so their ConectorExceptions propagate without
		// the logging and stack trace below.
		for (int i =0 ; i < campos.length; i++) {
			DKDDO ddo = this.retornaDDO(campos[i], indexPesquisa.getNome());
			if (ddo != null)
				listaDDO.add(ddo);
		}
		SystemLog.debug(idThread + "ConectorLocal - getLoteDocumento - Quantidade de arquivos retornados: " + listaDDO.size());
		List imagens = new ArrayList();
		try {
			// Having no hits at all is an error. The exception is caught just below and rethrown
			// with the same message.
			if (listaDDO.size() == 0) {
				SystemLog.debug("##### E R R O: Total de itens e igual a 0");
				throw new ConectorException ("Total de itens e igual a 0");
			} else {
				for (int i =0; i < listaDDO.size(); i++) {
					ItemRecurso item = preencheItemRecurso(listaDDO.get(i));
					if (!item.isPasta()) {
						docAtual	=  getDocumento(item.getPID());																		
						String extensao = FileMineType.getExtension(docAtual.getTipoDocumento());
						SystemLog.debug(idThread + "ConectorLocal - getLoteDocumento - extensao: " + extensao);
						// The extension comes from the MIME type through FileMineType. After
						// conversion, the Documento's stream and type are replaced so the Imagem
						// is built from the JPEG bytes.
						if(extensao.equalsIgnoreCase("tif")){
							SystemLog.debug(idThread + "ConectorLocal - getLoteDocumento - convertendo TIF.");
							imageBuffer = new ByteArrayOutputStream();
							ImageUtil.toJPG(docAtual.getInputStream(), imageBuffer, 60);
							docAtual.setStream(imageBuffer.toByteArray());
							docAtual.setTipoDocumento(FileMineType.FILE_MINE_TYPE_JPEG);
						} else if (!extensao.equalsIgnoreCase("jpg")){
							SystemLog.debug("##### E R R O: A pesquisa em lote so e permitida para arquivos do tipo JPG. Extensao: " + extensao);
							throw new ConectorException("A pesquisa em lote so e permitida para arquivos do tipo JPG. Extensao: " + extensao);
						}
						imagens.add(new Imagem(docAtual.getStream()));						
					}
				}
			}
		} catch(Exception ex) {
			SystemLog.debug("##### E R R O: " + ex.getMessage());
			ex.printStackTrace();
			throw new ConectorException(ex.getMessage());
		} finally {
			// Only the buffer from the last converted TIF is still referenced here, so that is the
			// one closed.
			try {
				if (imageBuffer != null) {
					imageBuffer.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		SystemLog.debug(idThread + "ConectorLocal - getLoteDocumento - Quantidade de arquivos retornados: " + imagens.size());
		return imagens;
	}
	
	/**
	 * Fetches every PID in the map and packs the contents into one ZIP Documento keyed by the
	 * map's file names. The PID is value index 1; index 0, the item type, is only logged. Each key
	 * needs at least two values, or valor[1] throws ArrayIndexOutOfBoundsException, and HashMap
	 * iteration decides the fetch order.
	 */
	public Documento getLoteDocumento(HashMap<String, String[]> itens) throws ConectorException {
		SystemLog.debug("ConectorLocal - getLoteDocumento - INICIO");
		Documento result = new Documento();
		HashMap<String, byte[]> imagens = new HashMap<String, byte[]>();
		Set<String> keys = itens.keySet();
		for (String key: keys) {
			String[] valor = itens.get(key);
			Documento doc = getDocumento(valor[1]);
			SystemLog.debug(idThread + "ConectorLocal - getLoteDocumento - nome arquivo: " + key + " | ItemType: " + valor[0] + " | PID: " + valor[1]);						
			imagens.put(key, doc.getStream());
		}
		result.setStream(ImageUtil.concatenaImagemZIP(imagens));
		result.setTipoDocumento(FileMineType.FILE_MINE_TYPE_ZIP);
		return result;
	}

	/**
	 * Returns the content of the item's ICMANNOTATION part, or null when there is none. Only
	 * annotation parts are retrieved, and with several the last one wins.
	 */
	public byte[] retornaAnotacao(String PID) throws ConectorException {
		SystemLog.debug(idThread + "ConectorLocal - retornaAnotacao - INICIO");		
		byte [] result = null;
		DKDDO ddo=null;
		DKLobICM 	xdo=null;
		try {
			ddo = (DKDDO) dsICM.createDDO(PID); 
			ddo.retrieve();			
			short dataid = ddo .dataId ("ATTR","DKParts");
			if (dataid != 0) {
				DKParts parts = (DKParts)ddo.getData(dataid);
				for (dkIterator pIter2 = parts.createIterator(); pIter2.more();) {
					xdo = (DKLobICM)pIter2.next();
					if (xdo.getObjectType().equalsIgnoreCase("ICMANNOTATION")){	
						xdo.retrieve();
						result = xdo.getContent();
					}
				}
			}
		} catch (Exception e) {
			SystemLog.debug("##### E R R O: " + e.getMessage());
			throw new ConectorException(e.getMessage());
		}  
		return result;

	}

	/**
	 * Replaces the item's annotation. The item is checked out, every existing ICMANNOTATION part
	 * is removed, a new part with the given bytes is added, and the item is updated and checked
	 * in. An item with no DKParts attribute is checked out and back in without change.
	 */
	public void gravaAnotacao(String PID, byte[] arq) throws ConectorException {
		SystemLog.debug(idThread + "ConectorLocal - gravaAnotacao - INICIO");	
		DKDDO ddo=null;
		try {
			ddo = (DKDDO)dsICM.createDDO(PID);
			ddo.retrieve();
			dsICM.checkOut(ddo);
			short dataid = ddo .dataId ("ATTR","DKParts");
			if (dataid != 0) {
				// The new part is built before the old ones are removed. Removal is driven by the
				// iterator's current position during the walk.
				DKLobICM annot = (DKLobICM) dsICM.createDDO("ICMANNOTATION", 8);
				annot.setMimeType("application/vnd.ibm.modcap");
				annot.setContent(arq);
				DKParts parts = (DKParts)ddo.getData(dataid);
				for (dkIterator pIter2 = parts.createIterator(); pIter2.more();) {
					DKLobICM xdo = (DKLobICM)pIter2.next();
					if(xdo.getObjectType().equalsIgnoreCase("ICMANNOTATION"))
						parts.removeElementAt(pIter2);
				}
				parts.addElement(annot);
				ddo.update();
			}
			dsICM.checkIn(ddo);
		} catch (Exception e) {
			// After any failure a check-in is attempted so the item does not stay checked out.
			// Errors from that check-in are discarded, and the original error is thrown.
			try {
				dsICM.checkIn(ddo);
			} catch (DKException e1) {
			} catch (Exception e1) {
			}
			SystemLog.debug("##### E R R O: " + e.getMessage());
			throw new ConectorException(e.getMessage());
		}
	}

	/**
	 * Removes every ICMANNOTATION part using the same checkout, update and check-in sequence as
	 * gravaAnotacao. An item with no annotations is still updated.
	 */
	public void apagarAnotacao(String PID) throws ConectorException {
		SystemLog.debug(idThread + "ConectorLocal - apagarAnotacao - INICIO");		
		DKDDO ddo=null;
		try {
			ddo = (DKDDO) dsICM.createDDO(PID); 
			ddo.retrieve();
			dsICM.checkOut(ddo);
			short dataid = ddo .dataId ("ATTR","DKParts");
			if (dataid != 0) {
				DKParts parts = (DKParts)ddo.getData(dataid);
				for (dkIterator pIter2 = parts.createIterator(); pIter2.more();) {								
					DKLobICM xdo = (DKLobICM)pIter2.next();
					if(xdo.getObjectType().equalsIgnoreCase("ICMANNOTATION"))
						parts.removeElementAt(pIter2);
				}
				ddo.update();
			}
			dsICM.checkIn(ddo);			
		} catch (Exception e) {
			try {
				dsICM.checkIn(ddo);
			} catch (DKException e1) {
			} catch (Exception e1) {
			}
			SystemLog.debug("##### E R R O: " + e.getMessage());
			throw new ConectorException(e.getMessage());
		}
	}

	/**
	 * Moves an item to another item type when needed, then overwrites its matching attributes. If
	 * the current type differs from the index name, the item is checked out, moved through the
	 * datastore extension into a new DDO of the target type (flag 65536 as given), and the new PID
	 * is returned. If the type already matches, the attributes are updated in place and null is
	 * returned.
	 */
	public String reindexarDocumento(String ItemID,IndicePesquisa indicePesquisa)throws ConectorException{
		SystemLog.debug(idThread + "ConectorLocal - reindexarDocumento - INICIO");	
		short dataId = 0;
		Campo[] campos = null;
		String result = null;
		DKDDO ddo  = null;
		DKDDO ddoSource = null;
		// Tells the catch block what to check in: 1 once the move has begun, 2 once the item to
		// update is checked out.
		int flag = 0;
		if ((indicePesquisa != null) && (indicePesquisa.getNome().trim().length()>0)) {
			try {
				ddoSource = (DKDDO) dsICM.createDDO(ItemID);
				ddoSource.retrieve();
				String objectType = ddoSource.getObjectType();
				if (objectType.equalsIgnoreCase(indicePesquisa.getNome()) == false){
					flag = 1;
					dsICM.checkOut(ddoSource);
					DKDDO ddoTarget = (DKDDO) dsICM.createDDO(indicePesquisa.getNome(), 1);
					DKDatastoreExtICM dsExtICM = (DKDatastoreExtICM) dsICM.getExtension("DATASTORE_EXTENSION");				
					dsExtICM.moveObject(ddoSource,ddoTarget, 65536);
					DKPid pidretorno = ddoTarget.getPidObject();
					result = pidretorno.pidString();
					dsICM.checkIn(ddoSource);					
				
				}				
				// After a move, the item is reopened through the PID read from the target DDO.
				if (objectType.equalsIgnoreCase(indicePesquisa.getNome()) == false){
					ddo = (DKDDO) dsICM.createDDO(result); 
				} else
					ddo = (DKDDO) dsICM.createDDO(ItemID); 
				ddo.retrieve();	
				dsICM.checkOut(ddo);							
				flag = 2;
				campos = indicePesquisa.getCampos();				
				// Unlike gravarNovoDocumento, names and values are not trimmed, null entries are
				// not skipped, and every value is stored as a string with no date handling.
				for (int i=0; i < campos.length; i++) {
					String nomeCampo  = campos[i].getNome();				
					String valorCampo = campos[i].getValor();
					for(int h= 1;h <= ddo.dataCount();h++) {
						String nomeData = ddo.getDataName((short)h);
						if (nomeCampo.compareToIgnoreCase(nomeData)==0) {
							dataId = ddo.dataId(nomeData);
							ddo.setData(dataId, valorCampo);
						}		
					}
				}  	
				ddo.update();
				dsICM.checkIn(ddo);								
			} catch (Exception e) {			
				// Flag 1 checks the source back in and flag 2 checks in the item being updated.
				// Errors from these check-ins are swallowed.
				try {
					if (flag  == 1)
						dsICM.checkIn(ddoSource);
					if (flag  == 2)
						dsICM.checkIn(ddo);
				} catch (DKException e1) {
				} catch (Exception e1) {
				}
				SystemLog.debug("##### E R R O: " + e.getMessage());
				throw new ConectorException(e.getMessage());
			} 
		}	else {
			SystemLog.debug ("##### E R R O: Indice de pesquisa invalido");
			throw new ConectorException("Indice de pesquisa invalido");
		}
		return result ;
	}
	
	/**
	 * Calls prefetchContent on each ICMBASE part of the item over a separate temporary session.
	 * That session uses the account and password ObtemContaSenha returns for SERVER_CM with
	 * lanServerName, on CMServerName. It is disconnected and destroyed on both the success and
	 * failure paths, and the shared dsICM is not used.
	 */
	public void prefetch(String ItemID) throws ConectorException {   
		SystemLog.debug(idThread + "ConectorLocal - prefetch - INICIO");	
		DKDatastoreICM dsICMtemp = null;
		try {			
			ObtemContaSenha obtemContaCM = new ObtemContaSenha(this.lanServerName);
			String contaCM = obtemContaCM.getConta(SystemProperties.SERVER_CM);
			String senhaCM = obtemContaCM.getSenha(SystemProperties.SERVER_CM);
			if (dsICMtemp == null){
				dsICMtemp = new DKDatastoreICM();
				dsICMtemp.connect(CMServerName,contaCM,senhaCM,"");
			}
			DKDDO ddo =(DKDDO) dsICMtemp.createDDO(ItemID);
			ddo.retrieve();
			short dataid = ddo.dataId("ATTR","DKParts");
			if (dataid != 0){
				DKParts parts = (DKParts)ddo.getData(dataid);
				for (dkIterator pIter2 = parts.createIterator(); pIter2.more();) {
					DKLobICM xdo = (DKLobICM)pIter2.next();
					xdo.retrieve();
					if(xdo.getObjectType().equalsIgnoreCase("ICMBASE"))
						xdo.prefetchContent();
				}
			}
			if (dsICMtemp != null){
				dsICMtemp.disconnect();
				dsICMtemp.destroy();
			}
		} catch (Exception ex) {
			try {
				if (dsICMtemp != null){
					dsICMtemp.disconnect();
					dsICMtemp.destroy();
				}
			} catch (Exception e1) {
			}
			SystemLog.debug("##### E R R O: " + ex.getMessage());			
			throw new ConectorException (ex.getMessage());
		}
	}   

	/**
	 * The requested version is set on the PID object before retrieve is called. The converted item
	 * then reports the PID's version number.
	 */
	public ItemRecurso localizarVersaoRecurso(String PID, String versao)throws ConectorException {
		SystemLog.debug(idThread + "ConectorLocal - localizarVersaoRecurso - INICIO");	
		ItemRecurso result = null;
		try {
			DKDDO itemDDO = (DKDDO) dsICM.createDDO(PID);
			DKPidICM pid = (DKPidICM)itemDDO.getPidObject();
			pid.setVersionNumber(versao);
			itemDDO.retrieve();
			result = preencheItemRecurso(itemDDO);
		} catch (Exception ex) {
			SystemLog.debug("##### E R R O: " + ex.getMessage());
			throw new ConectorException(ex.getMessage());
		}
		return result;
	}

	/**
	 * Returns the datastore's data source names unchanged.
	 */
	public String[] listaServidores() throws ConectorException {
		SystemLog.debug(idThread + "ConectorLocal - listaServidores - INICIO");	
		String[]  result = null;
		try {
			result = dsICM.listDataSourceNames();
		} catch (Exception ex) {
			SystemLog.debug("##### E R R O: " + ex.getMessage());
			throw new ConectorException(ex.getMessage());
		}
		return result;
	}

	/**
	 * Accepts and ignores the value; this class keeps no permission, end-user IP or end-user name,
	 * and the next two setters behave the same.
	 */
	public void setPermissao(short permissao) {
	}

	public void setIpUsuarioFinal(String ipUsuarioFinal) {
	}

	public void setUsuarioFinal(String usuarioFinal) {
	}

	/**
	 * Stores new content for an existing item. A fresh ICMBASE part with the given MIME type
	 * replaces every existing base part, then the item is checked out, updated with 2 as given and
	 * checked in. Without a DKParts attribute, nothing is written and no error is raised.
	 */
	public void gravarNovaVersaoDocumento(String PID, byte[] arquivo, String mimeType)
	throws ConectorException {
		SystemLog.debug(idThread + "ConectorLocal - gravarNovaVersaoDocumento - INICIO");	
		DKDDO ddo=null;
		try {
			ddo = (DKDDO) dsICM.createDDO(PID);
			ddo.retrieve();
			DKPidICM pid = (DKPidICM) ddo.getPidObject();
			// Logs the PID's id string count and version number before the change.
			SystemLog.debug(idThread + "ConectorLocal - gravarNovaVersaoDocumento - getIdStringCount: " + pid.getIdStringCount());
			SystemLog.debug(idThread + "ConectorLocal - gravarNovaVersaoDocumento - getVersionNumber: " + pid.getVersionNumber());			
			DKLobICM xdo = (DKLobICM) dsICM.createDDO("ICMBASE",128);
			xdo.setMimeType(mimeType);
			xdo.setContent(arquivo);
			xdo.setPartNumber(1);
			short dataid = ddo .dataId ("ATTR","DKParts");
			if (dataid != 0) {
				DKParts parts = (DKParts)ddo.getData(dataid);
				for (dkIterator pIter2 = parts.createIterator(); pIter2.more();) {
					DKLobICM xdo1 = (DKLobICM)pIter2.next();
					if(xdo1.getObjectType().equalsIgnoreCase("ICMBASE")) {
						parts.removeElementAt(pIter2);
					}
				}               
				parts.addElement(xdo);
				dsICM.checkOut(ddo);
				ddo.update(2);
				dsICM.checkIn(ddo);
			}
		} catch (Exception e) {
			// Any failed step leads to a check-in attempt whose own errors are ignored, including
			// when the failure happened before checkout.
			try {
				dsICM.checkIn(ddo);
			} catch (Exception e1) {
			}
			SystemLog.debug("##### E R R O: " + e.getMessage());
			throw new ConectorException(e.getMessage());
		}
	}

	/**
	 * Lists a folder's members. The folder is retrieved with 128 as given, its DKFolder attribute
	 * is read, and each member is retrieved and converted. An empty folder gives an empty
	 * collection, but an item without a DKFolder attribute returns null.
	 */
	public ColecaoItemRecurso recuperarConteudoPasta(String ItemID)throws ConectorException {
		SystemLog.debug(idThread + "ConectorLocal - recuperarConteudoPasta - INICIO");	
		DKDDO itemDDO  = null;
		ColecaoItemRecursoSISGD result = null;
		if (ItemID == null || ItemID.trim().length() == 0) {
			SystemLog.debug ("##### E R R O: ItemID nulo ou vazio.");
			throw new ConectorException("ItemID nulo ou vazio");
		}   
		try {
			DKDDO ddofolder = (DKDDO)dsICM.createDDO(ItemID);
			ddofolder.retrieve(128);    
			short dataid = ddofolder .dataId ("ATTR","DKFolder");
			if (dataid != 0){
				DKFolder folder = (DKFolder)ddofolder.getData(dataid);
				if (folder.cardinality() == 0){
					result = new ColecaoItemRecursoSISGD(0);
				} else {
					result = new ColecaoItemRecursoSISGD(folder.cardinality());
					dkIterator iter = folder.createIterator();
					while (iter.more()){
						itemDDO = (DKDDO)iter.next();
						itemDDO.retrieve();
						if (itemDDO != null)
							result.addItem(preencheItemRecurso(itemDDO));
					} 
				}
			}			
		} catch (Exception ex) {
			SystemLog.debug("##### E R R O: " + ex.getMessage());
			throw new ConectorException(ex.getMessage());
		}   
		return result;
	}

	/**
	 * Creates an item of the named type through createDDO with 2 as given, sets attributes matched
	 * case-insensitively to trimmed values, adds the item and returns its PID. It validates like
	 * gravarNovoDocumento but adds no content part and does no date handling.
	 */
	public String criaPasta(IndicePesquisa indexPesquisa) throws ConectorException {
		SystemLog.debug(idThread + "ConectorLocal - criaPasta - INICIO");	
		DKDDO ddo  = null;
		String result = null;   
		Campo[] campos = null;
		if (indexPesquisa == null){
			SystemLog.debug("##### E R R O: Indice de pesquisa nulo.");
			throw new ConectorException("Indice de pesquisa nulo.");			
		}
		if ((indexPesquisa.getNome() == null) || (indexPesquisa.getNome().trim().length() <=0 )){
			SystemLog.debug("##### E R R O: Nome do indice de pesquisa inválido ou nulo.");
			throw new ConectorException("Nome do indice de pesquisa inválido ou nulo");			
		}
		try {
			campos = indexPesquisa.getCampos();
			if (campos == null){
				SystemLog.debug("##### E R R O: Array do tipo Campos do Indice de pesquisa nulo");
				throw new ConectorException("Array do tipo Campos do Indice de pesquisa nulo.");			
			}				
			ddo = (DKDDO) dsICM.createDDO(indexPesquisa.getNome(), 2) ;
			for (int i=0; i < campos.length; i++) {
				if (campos[i] != null) {
					String nomeCampo  = campos[i].getNome().trim();				
					String valorCampo = campos[i].getValor().trim();
					if (nomeCampo != null){
						if (valorCampo == null) {
							SystemLog.debug("##### E R R O: O valor do campo " + nomeCampo + " esta nulo.");							
							throw new ConectorException("O valor do campo " + nomeCampo + " esta nulo.");
						}							
						for(int h= 1;h <= ddo.dataCount();h++) {
							String nomeData = ddo.getDataName((short)h);
							if (nomeCampo.compareToIgnoreCase(nomeData)==0) {
								short dataId = ddo.dataId(nomeData);
								ddo.setData(dataId, valorCampo);
							}		
						}
					}
				}
			}  
			ddo.add();
			DKPid pidretorno = ddo.getPidObject();
			result = pidretorno.pidString();
		} catch (Exception e) {			
			SystemLog.debug("##### E R R O: " + e.getMessage());
			throw new ConectorException(e.getMessage());
		} 
		return result;
	}

	/**
	 * Adds the item as a member of the destination folder and saves the folder with update. Both
	 * ids must be non-blank, and a bad destination gets the same message as a bad item. A
	 * destination without a DKFolder attribute is left unchanged with no error.
	 */
	public void adicionaEmPasta(String ItemID, String DestinoID) throws ConectorException {
		SystemLog.debug(idThread + "ConectorLocal - adicionaEmPasta - INICIO");	
		DKFolder folder = null;
		DKDDO ddoitem = null;
		DKDDO ddofolder = null;
		if (ItemID == null || ItemID.trim().length() == 0) {
			SystemLog.debug ("##### E R R O: ItemID nulo ou vazio.");
			throw new ConectorException("ItemID nulo ou vazio");
		}    
		if (DestinoID == null || DestinoID.trim().length() == 0) {
			SystemLog.debug ("##### E R R O: ItemID nulo ou vazio.");
			throw new ConectorException("ItemID nulo ou vazio");
		}   
		try {
			ddoitem = (DKDDO)dsICM.createDDO(ItemID);
			ddoitem.retrieve();
			ddofolder = (DKDDO)dsICM.createDDO(DestinoID);
			ddofolder.retrieve(128); 
			short dataid = ddofolder .dataId("ATTR","DKFolder");
			if (dataid != 0){
				folder = (DKFolder)ddofolder.getData(dataid);
				folder.addMember(ddofolder,ddoitem);
				ddofolder.update();
			}
		} catch (Exception ex) {
			SystemLog.debug("##### E R R O: " + ex.getMessage());
			throw new ConectorException(ex.getMessage());
		}   
	} 

	/**
	 * Takes the item out of the folder through DKFolder.removeMember. A folder without a DKFolder
	 * attribute is left unchanged with no error.
	 */
	public void removeDePasta(String ItemID, String FolderID) throws ConectorException {
		SystemLog.debug(idThread + "ConectorLocal - removeDePasta - INICIO");	
		DKFolder folder = null;
		DKDDO ddofolder = null;
		if (ItemID == null || ItemID.trim().length() == 0) {
			SystemLog.debug ("##### E R R O: ItemID nulo ou vazio.");
			throw new ConectorException("ItemID nulo ou vazio");
		}    
		if (FolderID == null || FolderID.trim().length() == 0) {
			SystemLog.debug ("##### E R R O: ItemID nulo ou vazio.");
			throw new ConectorException("ItemID nulo ou vazio");
		}   
		try {
			ddofolder = (DKDDO)dsICM.createDDO(FolderID);
			ddofolder.retrieve(128); 
			DKDDO ddoItem = (DKDDO)dsICM.createDDO(ItemID); 
			ddoItem.retrieve(); 
			short dataid = ddofolder .dataId ("ATTR","DKFolder");
			if (dataid != 0){
				folder = (DKFolder)ddofolder.getData(dataid);
				folder.removeMember(ddofolder,ddoItem);
			}		
		} catch (Exception ex) {
			SystemLog.debug("##### E R R O: " + ex.getMessage());
			throw new ConectorException(ex.getMessage());
		}   
	}  

	/**
	 * Lists the folders that contain the item, using the datastore extension. Each folder DDO is
	 * retrieved and converted, and if no folder contains the item the collection is empty.
	 */
	public ColecaoItemRecurso retornaPastasRelacionadosComDocumento (String ItemID)throws ConectorException {
		SystemLog.debug(idThread + "ConectorLocal - retornaPastasRelacionadosComDocumento - INICIO");	
		DKDDO ddo  = null;
		DKDatastoreExtICM 	dsExtICM = null;
		DKSequentialCollection list = null;
		dkIterator iter = null;
		ColecaoItemRecursoSISGD result = null;   
		if (ItemID == null || ItemID.trim().length() == 0) {
			SystemLog.debug ("##### E R R O: ItemID nulo ou vazio.");
			throw new ConectorException("ItemID nulo ou vazio");
		}   
		try {
			ddo = (DKDDO)dsICM.createDDO(ItemID);
			ddo.retrieve(); 
			dsExtICM = (DKDatastoreExtICM)dsICM.getExtension("DATASTORE_EXTENSION");
			list  = dsExtICM.getFoldersContainingDDO(ddo);
			if (list.cardinality() == 0){
				result = new ColecaoItemRecursoSISGD(0);
			} else {
				result = new ColecaoItemRecursoSISGD(list.cardinality());
				iter = list.createIterator();
				while (iter.more()){
					DKDDO itemDDO = (DKDDO)iter.next();
					itemDDO.retrieve();
					if (itemDDO != null)
						result.addItem(preencheItemRecurso(itemDDO));
				} 
			}
		} catch (Exception ex) {
			SystemLog.debug("##### E R R O: " + ex.getMessage());
			throw new ConectorException(ex.getMessage());
		}   
		return result;
	}

	/**
	 * Returns null for every input; the index class is not used.
	 */
	public ItemRecurso localizarRecurso(String PID, String indexClass) throws ConectorException {
		return null;
	}

	/**
	 * Returns null for every input; neither argument is used.
	 */
	public String getMineType(String PID, String indice) throws ConectorException {
		return null;
	}
}
