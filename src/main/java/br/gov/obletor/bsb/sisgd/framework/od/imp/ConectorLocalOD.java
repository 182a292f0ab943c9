package br.gov.obletor.bsb.sisgd.framework.od.imp;

import br.gov.obletor.bsb.sisgd.framework.cm.Campo;
import br.gov.obletor.bsb.sisgd.framework.cm.ColecaoItemRecurso;
import br.gov.obletor.bsb.sisgd.framework.cm.Conector;
import br.gov.obletor.bsb.sisgd.framework.cm.ConectorException;
import br.gov.obletor.bsb.sisgd.framework.cm.IndicePesquisa;
import br.gov.obletor.bsb.sisgd.framework.cm.ItemRecurso;
import br.gov.obletor.bsb.sisgd.framework.cm.imp.ColecaoItemRecursoSISGD;
import br.gov.obletor.bsb.sisgd.framework.cm.imp.Documento;
import br.gov.obletor.bsb.sisgd.framework.cm.imp.ItemRecursoSIGED;
import br.gov.obletor.bsb.sisgd.servico.protocolo.Ticket;
import br.gov.obletor.bsb.sisgd.util.SystemLog;

import com.ibm.mm.sdk.common.DKConstantOD;
import com.ibm.mm.sdk.common.DKDDO;
import com.ibm.mm.sdk.common.DKLobICM;
import com.ibm.mm.sdk.common.DKNVPair;
import com.ibm.mm.sdk.common.DKParts;
import com.ibm.mm.sdk.common.DKPid;
import com.ibm.mm.sdk.common.DKPidXDOOD;
import com.ibm.mm.sdk.common.DKUsageError;
import com.ibm.mm.sdk.common.dkCollection;
import com.ibm.mm.sdk.common.dkDataObjectBase;
import com.ibm.mm.sdk.common.dkIterator;
import com.ibm.mm.sdk.common.dkResultSetCursor;
import com.ibm.mm.sdk.common.dkXDO;
import com.ibm.mm.sdk.server.DKDatastoreOD;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

/** 
* Esta classe faz a interface entre o Sistema SIGED  e o OnDemand
* Implementa Conector e DKConstantOD
* Usa SystemLog para gerar arquivo com o Log do sistema
* Usa acesso ao conteúdo do OnDemand através da classe DKDatastoreOD
* Usa o DKDDO como um objeto de dados para acesso aos itens do OnDemand.
* Usa o DKLobICM para acessar as partes de um item.
* Usa o dkCollection para acessar uma coleção de objetos de dados de tipos similares.
*/
public class ConectorLocalOD implements Conector, DKConstantOD
{
    /** Variables the datastore object.**/
    DKDatastoreOD dsOD = null;

    /**
     * Construtor da classe ConectorLocalOD
     * @throws ConectorException
     */
    public ConectorLocalOD() throws ConectorException
    {
        SystemLog.debug("****** ConectorLocalOD - ConectorLocalOD");
        // Instance a single instance of the datastore object
        try
        {
        	dsOD = new DKDatastoreOD();
        }
        catch(Exception e) {
        	SystemLog.debug("##### E R R O: "+e.getMessage());
        	throw new ConectorException(e.getMessage());
        }
    }

	/**
	 * Conecta com o servidor OnDemand desejado.
	 */
	public void conectar(String usuarioOD, String senhaOD, String servidorOD) throws ConectorException
	{
        SystemLog.debug("****** ConectorLocalOD - conectar");
		try {
	    	// Prepara ambiente e conecta com o datastore
			SystemLog.debug("Iniciando uma Conexao com o OnDemand ConectorLocalOD "+servidorOD +" "+usuarioOD);
	    	dsOD.connect(servidorOD, usuarioOD, senhaOD, "");
		} catch (Exception e) {
			SystemLog.debug("##### E R R O: "+e.getMessage());
			throw new ConectorException(e.getMessage());
		}
	}

	/**
	 * Verifica se a conexão está ativa.
	 */ 
	public Boolean isConnected()
	{
        SystemLog.debug("****** ConectorLocalOD - isConnected");
		Boolean sucesso = true;
		try {
			listarIndices();
		} catch (Exception e) {
			sucesso = new Boolean(false);
		}
		return sucesso;
	}

	/**
	 * Apenas delega para a superclasse.
	 */
	protected void finalize() throws Throwable
	{
		super.finalize();
	}

	/**
	 * Fecha a conexão com o servidor OnDemand, limpa uma conexão existente para datastore OnDemand e libera todos os 
	 * recursos deste objeto. desconecta do datastore.
	 */  
	public void logout()
	{
        SystemLog.debug("****** ConectorLocalOD - logout");
		 try
		 {
		 	try {
		 		dsOD.disconnect();
		 	} finally {
		 		dsOD.destroy();
		 	}
		 }
		 catch(Exception e){
		 	e.printStackTrace();
		 	try {
				finalize();
			} catch (Throwable e2) {
				e2.printStackTrace();
			}
		 }
	}

	/**
	 * Retorna uma coleção de índices de pesquisa, ela também consulta o servidor OnDemand para 
	 * obter a classes e cria objetos IndicePesquisa para cada classe que ele recupera do servidor.  
	 */  
	public Collection recuperarIndecesPesquisa() throws ConectorException
	{
        SystemLog.debug("****** ConectorLocalOD - recuperarIndecesPesquisa");
		ArrayList indicesPesquisa = new ArrayList();
		try 
		{
			String[] indices = listarIndices();
			for(int i=0;i<indices.length;i++){
				IndicePesquisa indiceResult = recuperarIndecePesquisa(indices[i]);
				indicesPesquisa.add(indiceResult);
			}
		}
		catch (Exception e) 
		{ 
			SystemLog.debug("##### E R R O: "+e.getMessage());
			throw new ConectorException(e.getMessage());
		}
		return indicesPesquisa;
	}
	
	/**
	 * Recupera todos o índices de um repositório
	 * @return Todos os índices existentes.
	 * @throws ConectorException Se houve algum problema
	 */
	public String[] listarIndices() throws ConectorException
	{
        SystemLog.debug("****** ConectorLocalOD - listarIndices");
		try {
			return dsOD.listEntityNames();
		} catch (Exception e) {
			SystemLog.debug("##### E R R O: "+e.getMessage());
			throw new ConectorException(e.getMessage());
		}
	}

	/**
	 * Retorna o índice da pesquisa.
	 */
	public IndicePesquisa recuperarIndecePesquisa(String nomeIndice) throws ConectorException
	{
        SystemLog.debug("****** ConectorLocalOD - recuperarIndecePesquisa");
		if(nomeIndice != null && nomeIndice.trim().length()>0) {
			IndicePesquisa indiceResult = new IndicePesquisa();
			indiceResult.setNome(nomeIndice);
			try {
				indiceResult.setNumMaximoVersao((short)0);
				indiceResult.setCampos(getIndexClassFields(nomeIndice));
			} catch (Exception e) {
				SystemLog.debug("##### E R R O: "+e.getMessage());
				throw new ConectorException(e.getMessage());
			}
			return indiceResult;
		} else {
			SystemLog.debug("##### E R R O: Indice de pesquisa inválido.");
			throw new ConectorException("Indice de pesquisa inválido.");
		}
	}

	/**
	 * Este método obtém o nome de cada atributo para uma classe do índice especifico do OnDemand.
	 * Obtem todos os atributos para um índice (classe).  
	 */
	private Campo[] getIndexClassFields(String indexClassName) throws ConectorException
	{
       	SystemLog.debug("****** ConectorLocalOD - getIndexClassFields");
		Campo[] campos = null;
		String[] indexAttrs = null;

		// O nome da classe de índices do OnDemand tem que ser preenchido
		if (indexClassName!= null && indexClassName.trim().length() > 0){				
			// listEntityAttrNames para obter todos os atributos da classe
			try {
				indexAttrs = dsOD.listEntityAttrNames(indexClassName);
			} catch (Exception e) {
				SystemLog.error("##### E R R O: "+e.getMessage());
				throw new ConectorException(e.getMessage());
			}
			if (indexAttrs != null)
			{
				// Cria um array de campos
				campos = new Campo[indexAttrs.length];
				// Cria cada campo de acordo com os atributos
				// setando o nome do índice do OnDemand para o nome do campo do SISGD
				for (int i=0; i<indexAttrs.length; i++)
				{					
					Campo campo = new Campo();
					campo.setNome(indexAttrs[i]);
					campos[i] = campo;
				}
			}
		}
		else
		{
			SystemLog.error("##### E R R O: Indice de pesquisa inválido.");
			throw new ConectorException("Indice de pesquisa inválido.");
		}
		return campos;
	}
	

	/**
	  * Localiza o recurso no repositório usando o índice de pesquisa
	  * @return Recurso.
	  * @throws ConectorException Se houve algum problema.
	  */
	public ColecaoItemRecurso localizarRecursos(IndicePesquisa indexPesquisa) throws ConectorException
	{
        SystemLog.debug("****** ConectorLocalOD - localizarRecursos");
		ColecaoItemRecursoSISGD itensResult = null;
		String cmdSQL = null;
		dkResultSetCursor pCur = null;

		if (indexPesquisa != null)
		{
			if((indexPesquisa.getNome()!=null) && (indexPesquisa.getNome().trim().length()>0))
			{
				Campo[] campos = indexPesquisa.getCampos();
				if(campos == null){
					SystemLog.error("##### E R R O: Array do tipo Campos do Indice de pesquisa nulo ou vazio");
					throw new ConectorException("Array do tipo Campos do Indice de pesquisa nulo ou vazio.");
				}
				boolean resultadoVazio = true;
				cmdSQL = "where ";
				
				for(int i=0;i<campos.length;i++)
				{
					if(!(campos[i].getValor()==null || campos[i].getValor().trim().length()==0))
					{    
						if(!resultadoVazio)
						{
							cmdSQL+=" AND ";
						}
						cmdSQL += campos[i].getNome();
						cmdSQL += " = ";
						cmdSQL += "'" + campos[i].getValor().trim().replace("'", "''") + "'";
						resultadoVazio = false;
					}
				}
			  
				//Se estiver todos campos vazios pesquisará todos documentos
				if(resultadoVazio){
					cmdSQL = "where ' ' LIKE '%'";
				}
			
				SystemLog.debug("cmdSQL: "+cmdSQL); 
				
				DKNVPair[] parms = new DKNVPair[3];
				parms[0] = new DKNVPair("APPL_GROUP", indexPesquisa.getNome());
				parms[1] = new DKNVPair("MAX_RESULTS", "100");
				parms[2] = new DKNVPair("CONTENT", "ATTRONLY");
			
				try 
				{					
					pCur = dsOD.execute(cmdSQL, (short) 4, parms);
					if (pCur.cardinality() != 0) //Condição para verificar se o cursor retornou zero.
					{
						itensResult = new ColecaoItemRecursoSISGD(pCur.cardinality());
						for (;pCur.isValid();) 
						{
							DKDDO ddo = (DKDDO)pCur.fetchNext();
							if(ddo!=null){
								itensResult.addItem(preencheItemRecurso(ddo));						
							}		
						}
					}
					else
					{
						itensResult = new ColecaoItemRecursoSISGD(0);
					}
					pCur.destroy();
				} 
				catch (Exception e) 
				{
					try {
						if (pCur != null)
							pCur.destroy();
					} catch (Exception e1) {
					}
					SystemLog.error("##### E R R O: "+e.getMessage());
					throw new ConectorException(e.getMessage());
				}  
			}
			else
			{
				SystemLog.error("##### E R R O: Nome do indice de pesquisa inválido ou nulo.");
				throw new ConectorException("Nome do indice de pesquisa inválido ou nulo");
			}
		}
		else
		{
			SystemLog.error("##### E R R O: Indice de pesquisa nulo.");
			throw new ConectorException("Indice de pesquisa nulo.");
		}
		
		return itensResult;
	}

	/**
	 * Método responsável em preencher itens e atributos no ItemRecursoSISGD
	 *
	 */
	private ItemRecurso preencheItemRecurso(DKDDO ddo) throws ConectorException 
	{
		Object data = null;
		ArrayList listaCampo = new ArrayList();
		try {
			for (short i = 1; i <= ddo.dataCount(); i++) 
			{
				Campo campo = new Campo();
				data = ddo.getData(i);
				String strDataName = ddo.getDataName(i);
				if (!strDataName.equals("DKParts") && !strDataName.equals("DKFixedView") && !(data instanceof dkCollection)) {
					campo.setNome(strDataName);
	 				campo.setValor(data == null ? null : data.toString());
	 				listaCampo.add(campo);
				}
			}

			Campo camposOD[] = new Campo[listaCampo.size()];
			for(short j=0; j < listaCampo.size(); j++)
				camposOD[j] = (Campo)listaCampo.get(j);
			
			listaCampo.clear();
			ItemRecursoSIGED itemSISGD = new ItemRecursoSIGED(camposOD);
			itemSISGD.setIsPasta(false);
			 
			/*
			 * Guarda o PID do item e o número de versão obtido a partir dele
			 */
			DKPid pid = (DKPid) ddo.getPidObject(); 

			int versao = pid.getIdStringCount();
			itemSISGD.setNumeroVersao(Integer.toString(versao));
			itemSISGD.setNomeItemType(ddo.getObjectType());
			itemSISGD.setPID(pid.pidString());
			
			return itemSISGD;
		} catch (Exception e) {
			SystemLog.error("Exception message " + e.getMessage());
			throw new ConectorException(e.getMessage());
		}		
	}
	
	
	/**
	  * Localiza o recurso no repositório usando o identificador (ItemID) 
	  * @return Recurso.
	  * @throws ConectorException Se houve algum problema.
	  */
	public ItemRecurso localizarRecurso(String PID, String indexClass) throws ConectorException
	{		
        SystemLog.debug("****** ConectorLocalOD - localizarRecurso");
		ItemRecurso result = null;
		if((PID!=null) && (PID.trim().length()>0)) 
		{
			try {				
				DKDDO ddo = dsOD.createDDO(indexClass, 0);
				DKPid dkPID = new DKPid(PID);
				ddo.setPidObject(dkPID);
				ddo.retrieve(); 
				//Atualiza o o itemRecurso e chama o método preencheItemRecurso
				result = preencheItemRecurso(ddo);
			} catch (Exception e) {
				SystemLog.debug("##### E R R O: "+e.getMessage());
				throw new ConectorException(e.getMessage());
			}
		}
		else
		{
			SystemLog.debug("##### E R R O: ItemID nulo ou vazio.");
			throw new ConectorException("ItemID nulo ou vazio");
		}		
		return result;
	}

	/**
	 * Anexa uma marca d'água à imagem.
	 */
	public String anexaMarcaDagua(String PID, String nomeMarcaDagua) throws ConectorException
	{
		Ticket ticket = new Ticket();
		return ticket.getLinkMarcaDagua(PID, nomeMarcaDagua);		
	}


	/**
	 * Concatena uma Imagem na outra.
	 */
	public String concatenaImagens(String PIDfrente, String PIDverso) throws ConectorException
	{
		Ticket ticket = new Ticket();
		return ticket.getLinkConcatenaImagens(PIDfrente, PIDverso);
	}

	
	/**
	 * Anota um texto na imagem.
	 */
	public String anotaEmImagem(String PID, String texto) throws ConectorException
	{
		Ticket ticket = new Ticket();
		return ticket.getLinkAnotaEmImagem(PID, texto);
	}


	/**
	 * Converte o arquivo referenciado por link para o mime type.
	 * @param link do arquivo no servidor de tickets
	 * @param mimeType desejado
	 * @return String com o ticket
	 * @throws ConectorException
	 */
	public String converteArquivo(String link, String mimeType) throws ConectorException
	{
		Ticket ticket = new Ticket();
		return ticket.getLinkConverteImagem(link, mimeType);
	}


	/**
	 * Obtem MimeType deste Recurso.
	 */
	public String getMineType(String PID, String indexClass) throws ConectorException
	{
        SystemLog.debug("****** ConectorLocalOD - getMineType");
		DKLobICM xdo = null;
		short dataid = 0;
		String mimeType = null; //result
		DKDDO ddo = null;
		try 
		{
			ddo = dsOD.createDDO(indexClass, 0);
			
			DKPid dkPID = new DKPid(PID);
			ddo.setPidObject(dkPID);
			ddo.retrieve();
			//NOTA get a reference to the parts collection
			dataid = ddo.dataId("ATTR", "DKParts");
			if (dataid != 0) 
			{
				DKParts parts = (DKParts)ddo.getData(dataid);
				//Cria Itinerador  create an iterator to go through the collection of parts
				dkIterator pIter2 = parts.createIterator();
				//NOTA recupera cada parte e obtém o mime type da parte base
				while(pIter2.more())
				{
					xdo = (DKLobICM) pIter2.next();
					xdo.retrieve();
					if (xdo.getObjectType().equalsIgnoreCase("ICMBASE"))
					{
						mimeType = xdo.getMimeType();
					}
				}
				
			}
		} catch (DKUsageError e) {
			SystemLog.error("##### E R R O: "+e.getMessage());
			throw new ConectorException(e.getMessage());
		} catch (Exception e) {
			SystemLog.debug("##### E R R O: "+e.getMessage());
			throw new ConectorException(e.getMessage());
		}
		return mimeType;
	}

	/**
	 * Obtem o Documento com seu conteúdo binário do servidor
	 */
	public Documento getDocumento(String PID, String indexClass) throws ConectorException
	{
		SystemLog.debug("#ConectorLocalOD - getDocumento# ");
		int numDataItems=0;		
		Object Objeto = null;
		dkXDO pXDO = null;
		dkCollection pCol = null;
		dkIterator pIter = null;
		dkDataObjectBase pDO = null;
		DKDDO ddo = null;
		try 
		{			
			ddo = dsOD.createDDO(indexClass, 0);	
			DKPid dkPID = new DKPid(PID);
			ddo.setPidObject(dkPID);
			ddo.retrieve(); 
			Documento documento = new Documento();
			
			numDataItems = ddo.dataCount();                                                    
			for (short j = 1; j <= numDataItems; j++)                                                 
			{   
				Objeto = ddo.getData(j);    								
				if (Objeto instanceof dkCollection)
				{
					pCol = (dkCollection) Objeto;
                    pIter = pCol.createIterator();
                    while(pIter.more())
						{
							pDO = (dkDataObjectBase) pIter.next();
							// 12: protocolo XDO
							if (pDO.protocol() == 12 )
							{  
								pXDO = (dkXDO) pDO;                           
								long item_type  = ((DKPidXDOOD) pXDO.getPidObject()).getType();
								long part_id    = ((DKPidXDOOD) pXDO.getPidObject()).getPartId();
								if (item_type == 1 &&
									part_id >= 0    )                        		
								{
									documento.setStream(pXDO.getContent());
									documento.setTipoDocumento(pXDO.getMimeType());								
									SystemLog.debug("#ConectorLocalOD - getDocumento - MimeType: "+pXDO.getMimeType());
								}                   			
							}
						}
                }
			} 			
			return documento;
		} catch (Exception e) {
			SystemLog.debug("##### E R R O: "+e.getMessage());
			throw new ConectorException(e.getMessage());
		}
	}	
	
	/**
	  * Cria um novo recurso (documento) no repositório
	  * @return identificador do recurso criado
	  * @throws ConectorException Se houve algum problema
	  */
	public String gravarNovoDocumento(IndicePesquisa indexPesquisa, byte[] arquivo, String mimeType) throws ConectorException {
		return null;
	}
	
	/**
	  * Localiza o recurso no repositório usando o identificador (ItemID) da primeira versão.
	  * @return Recurso.
	  * @throws ConectorException Se houve algum problema.
	  */
	public ItemRecurso localizarRecurso(String PID) throws ConectorException {
		return null;
	}
	
	/**
	 * Obtem MimeType deste Recurso.
	 */
	public String getMineType(String PID) throws ConectorException {return null;}

	/**
	 * Retorna uma lista onde cada elemento é um Servidor de imagem WebSphere
	 */
	public String[] listaServidores() throws ConectorException { return null; }

	/**
	 * Remove o Documento/Folder
	 */
	public void apagarDocumento(String PID){}
	
	/**
	 * Retorna a Anotação
	 */
	public byte[] retornaAnotacao(String PID){ return null; }
	
	/**
	 * Grava a anotação
	 */
	public void gravaAnotacao(String PID, byte[] arq){}
	
	/**
	 * Remove a Anotação
	 */
	public void apagarAnotacao(String PID){}
	
	/**
	 * Reindexa o documento
	 */
	public String reindexarDocumento(String ItemID, IndicePesquisa indicePesquisa)
	{	return null; }

	/**
	 * Prefetch de um documento
	 */
	public void prefetch(String ItemID){}
		
	public ItemRecurso localizarVersaoRecurso(String PID, String versao){ return null; }
	public void gravarNovaVersaoDocumento(String PID, byte[] arquivo, String mimeType){}

	/**
	 * Métodos Usados para Pasta
	 */
	public ColecaoItemRecurso recuperarConteudoPasta(String ItemID){ return null; }
	public String criaPasta(IndicePesquisa indexPesquisa){ return null; }
	public void adicionaEmPasta(String ItemID, String DestinoID) { }
	public void removeDePasta(String ItemID, String FolderID) {	}
	public ColecaoItemRecurso retornaPastasRelacionadosComDocumento(String ItemID) {
		return null;
	}

	/**
	 * Dados do usuário final (não utilizados nesta implementação)
	 */

	public void setPermissao(short permissao){}
	public void setIpUsuarioFinal(String ipUsuarioFinal){}
	public void setUsuarioFinal(String usuarioFinal){}
	
	/**
	 * Localiza lote do recurso no repositório usando o índice de pesquisa
	 * @return Recurso.
	 * @throws ConectorException Se houve algum problema.
	 */	
	public ItemRecurso localizarLotesRecursos(IndicePesquisa indexPesquisa) throws ConectorException {return null;}
	public ItemRecurso localizarLotesRecursosZIP(HashMap<String, String[]> itens) throws ConectorException { return null; }
	
	/**
	 *  Essa implementação não usa esse método.
	 */
	public void setIdThread(String idThread){ }
}
