package br.gov.obletor.bsb.sisgd.framework.cm;

public interface ConectorFactory {

	public static final String SERVICO_LOCAL = "LOCAL";
	public static final String SERVICO_REMOTO = "REMOTO";
	
	public static final short PERMISSAO_VISUALIZAR_COM_RESTRICOES = 1;
	public static final short PERMISSAO_VISUALIZAR_SEM_RESTRICOES = 2;
	public static final short PERMISSAO_ALTERACAO = 4;
	public static final short PERMISSAO_SALVAR = 8;
	
	
	

	/**
     * 
	 * Cria e retorna um Conector
	 * 
	 * @param servidorCM  -  servidor do CM
	 * @param usuario  -  usuario utilizado para acessar o CM
	 * @param senha  -  senha do usuario
	 * @param servico  -  Local ou Remoto
	 * @param ipUsuarioFinal  -  IP do usuario final que esta acessando o sistema
	 * @param sistema  -  sistema que solicita o conector
	 * @param permissao  -  Permissao
	 * @param usuarioFinal  -  Usuario final
	 * @return Conector
     */
	Conector getConector(String servidorCM, String usuario, String senha, String servico, String ipUsuarioFinal, String sistema, short permissao, String usuarioFinal) throws ConectorException;


	/**
     * Cria e retorna um Conector.
     * 
     * @param servidorCM 
     * @param usuario 
     * @param senha 
     * @param servico 
     * @param sistema 
     * @return Conector
     * @throws ConectorException
     */
	public Conector getConector(String servidorCM, String usuario, String senha, String servico, String sistema) throws ConectorException;

	/**
	 * Cria e retorna um Conector
     * 
     * @param servidorCM  - servidor do CM
     * @param usuarioFinal  - usuario final logado na aplicacao
     * @param permissao  - Permissao
     * @param ipCliente  - IP da maquina do usuario final
     * @param servico  - Local ou Remoto
     * @param servidorSISGD  - servidor que roda o SISGD
     * @param portaSISGD  - porta do SISGD
     * @return Conector
     * @throws ConectorException
     */
	public Conector getConector(String servidorCM, String usuarioFinal, int permissao, String ipCliente, String servico, String servidorSISGD, String portaSISGD)  throws ConectorException; 


	/**
	 * Seta uma id de uma thread
	 * @param idThread
	 */
	void setIdThread(String idThread);
	
	
}//end ConectorFactory
