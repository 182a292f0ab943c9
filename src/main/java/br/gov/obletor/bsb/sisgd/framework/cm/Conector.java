package br.gov.obletor.bsb.sisgd.framework.cm;

import java.util.Collection;
import java.util.HashMap;

public interface Conector {

	/**
     * Este metodo conecta o Usuario
     * 
     * @param usuario - usuario de rede
	 * @param senha - senha do usuario de rede
	 * @param servico - nome ou ip do servico ao qual o usuario deseja se conectar
     * @throws ConectorException
     */
	public void conectar(String usuario, String senha, String servico) throws ConectorException;


    /**
     * faz logout
     */
    public void logout();


    /**
     * Executa uma consulta no ODWEK/CM
     *
     * @param indice - Indice com os criterios de pesquisa
     * @throws ConectorException Excessao que indica algum erro.
     * @return - Colcao de resultados
     */
    public ColecaoItemRecurso localizarRecursos(IndicePesquisa indice) throws ConectorException;

    
	public ItemRecurso localizarLotesRecursos(IndicePesquisa indice) throws ConectorException;


    
    /**
     * Localiza no conteudo SISGD um conjunto de documento 
     * 
     * @param hMap - HashMap de partID(key), nome_do_arquivo(value)
     * @throws ConectorException
     */
    public ItemRecurso localizarLotesRecursosZIP(HashMap<String, String[]> hMap) throws ConectorException ;
    
    
    /**
     * Executa uma consulta no ODWEK/CM
     *
     * @param pid - id do item de recurso a ser localizado
     * @throws ConectorException Excessao que indica algum erro.
     * @return - ItemRecurso
     */
    public ItemRecurso localizarRecurso(String pid) throws ConectorException;


    /**
     * Executa uma consulta no ODWEK/CM
     *
     * @param pid - id do item de recurso a ser localizado
     * @param nomeItemType - Nome do ItemType do objeto a ser localizado
     * @throws ConectorException Excessao que indica algum erro.
     * @return - ItemRecurso
     */
    public ItemRecurso localizarRecurso(String pid, String nomeItemType) throws ConectorException;
    
    
    
    /**
     * Executa uma consulta no ODWEK/CM
     *
     * @param pid - id do item de recurso a ser localizado
     * @param versao - numero da versao.
     * 
     * @throws ConectorException Excessao que indica algum erro.
     * @return - ItemRecurso
     */
    public ItemRecurso localizarVersaoRecurso(String pid, String versao) throws ConectorException;


   /**
     * É possível configurar indices mais complexos no ondemand esse metodo serve para listar esses indices
     *
     * @throws ConectorException
     * @return - String[] lista de nomes de indices
     */
    public String [] listarIndices() throws ConectorException;


   /**
     * Retorna um indice de pesquisa preenchido com os campos vindos do On Demand.
     *
     * Deve ser feita uma pesquisa preliminar para identificar que indice de pesquisa deve ser usado
     * e só depois disso o código cliente deve usar este metodo para recuperar um IndicePesquisa preenchido
     * com os campos necessarios. Caso seja apenas um indice de pesquisa basta passar null.
     *
     * @throws ConectorException
     * @return - IndicePesquisa preenchido com os campos vindos do On Demand
     */
    public IndicePesquisa recuperarIndecePesquisa( String indice ) throws ConectorException;


   /**
     * Retorna uma colecao de indices de pesquisa preenchido com os campos vindos do On Demand.
     *
     * Retorna todos indices de pesquisa do On Demand
     *
     * @throws ConectorException
     * @return - IndicePesquisa preenchido com os campos vindos do On Demand
     */
    public Collection recuperarIndecesPesquisa() throws ConectorException;


    /**
     * Grava um novo documento
     *
     * @param indice - IndicePesquisa
     * @param conteudo - byte[] do item
     * @param mimeType - mine-type do item
     * @throws ConectorException
     */
    public String gravarNovoDocumento(IndicePesquisa indice, byte[] conteudo, String mimeType) throws ConectorException;


    /**
     * Grava uma nova versão de um documento já existente
     *
     * @param pid - pid do item
     * @param conteudo - byte[] do item
     * @param mimeType - mine-type do item
     * @throws ConectorException
     */
    public void gravarNovaVersaoDocumento(String pid, byte[] conteudo, String mimeType) throws ConectorException;


    /**
     * Reindexa um documento
     *
     * @param pid - pid do item
     * @param indice - IndicePesquisa
     * @throws ConectorException
     */
    public String reindexarDocumento(String pid, IndicePesquisa indice) throws ConectorException;


    /**
     * Apaga um recurso
     *
      * @param pid - pid do item
     * @throws ConectorException
     */
    public void apagarDocumento( String pid ) throws ConectorException;
    
    /**
     * Retorna o mine-type do item cuja pid é passada como parametro
     * 
     * @param pid - pid do item
     * @throws ConectorException
     * @return - mine-type
     */
    public String getMineType(String pid) throws ConectorException;

    /**
     * Retorna o mine-type do item cuja pid é passada como parametro
     * 
     * @param pid - pid do item
     * @param indice - nome do indice do item
     * @throws ConectorException
     * @return - mine-type
     */
    public String getMineType(String pid,String indice) throws ConectorException;

    
    /**
     * Coloca no cache do ondemand o conteudo do documento cuja pid é passada como parametro
     *
     * @param pid - Partid do documento que se deseja fazer o cache
     * @throws ConectorException
     */
    public void prefetch(String pid) throws ConectorException;


    /**
     * Anexa uma marca d'agua em imagem tif.
     *
     * @param pidDocumento - Partid do documento
     * @param pidMarcaDagua - Partid da marca d'agua
     * @throws ConectorException
     * @return string com pid do novo documento
     */
    public String anexaMarcaDagua(String pidDocumento, String pidMarcaDagua) throws ConectorException;


    /**
     * Concatena duas imagens tif.
     *
     * @param pidDocumentoOrigem - Partid da imagem tif
     * @param pidDocumentoDestino - Partid do doc principal
     * @throws ConectorException
     * @return string com pid do novo documento
     */
    public String concatenaImagens(String pidDocumentoOrigem, String pidDocumentoDestino) throws ConectorException;


    /**
     * Coloca uma anotaçao em imagem tif.
     *
     * @param pidDocumento - Partid da imagem tif
     * @param pidAnotacao - Partid do doc de anotacao
     * @throws ConectorException
     * @return string com pid do novo documento
     */
    public String anotaEmImagem(String pidDocumento, String pidAnotacao) throws ConectorException;
    
    /**
     * Converte um documento para o formato indicado
     * 
     * @param pid - pid do documento a ser convertido
     * @param mineTypeFinal - minetype final exemplo application/pdf
     * @return pid do novo documento
     * @throws ConectorException
     */
    public String converteArquivo(String pid, String mineTypeFinal) throws ConectorException;
    
    /**
     * Retorna um colecao de itens de recurso.
     * Retorna uma colecao de itens de recurso de uma pasta que deve ser indicada por parametro
     *
     * @param pasta - id da pasta
     * @throws ConectorException
     */
    public  ColecaoItemRecurso recuperarConteudoPasta(String pasta) throws ConectorException;

    
    /**
     * Cria uma pasta 
     *  
     * @param indice - Um objeto do tipo IndicePesquisa
     * @return String - pid da nova pasta
     * @throws ConectorException
     */
    public String criaPasta(IndicePesquisa indice) throws ConectorException;

    
    /**
     * Adiciona um documento em uma pasta
     * 
     * @param doc - pid do documento
     * @param pasta - pid da pasta
     * @throws ConectorException
     */
    public void adicionaEmPasta(String doc, String pasta) throws ConectorException;

    /**
     * Remove um documento em uma pasta
     * 
     * @param doc - pid do documento
     * @param pasta - pid da pasta
     * @throws ConectorException
     */
    public void removeDePasta(String doc, String pasta) throws ConectorException;
    
    /**
     * Retorna todas as pastas relacionadas com um documento
     *  
     * @param doc - pid do documento
     * @throws ConectorException
     */
    public ColecaoItemRecurso retornaPastasRelacionadosComDocumento(String doc) throws ConectorException;
    

    public String []listaServidores() throws ConectorException;
    
    /**
     * Seta regras para permissoes de grupos
     * @param permissao
     */
    public void setPermissao(short  permissao);

    public void setIpUsuarioFinal(String IpUsuarioFinal);
    
    public void setUsuarioFinal(String usuario);

    /**
     * Seta o ID da thread criada
     * @param idThread
     */
    public void setIdThread(String idThread);
    
    /**
     * 
     * Metodo criado para testar se o servidor  nao responde
     * 
     */
    public Boolean isConnected() throws ConectorException;
    
}//end Conector
