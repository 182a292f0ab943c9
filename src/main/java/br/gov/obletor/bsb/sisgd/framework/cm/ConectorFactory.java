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
	 * @param sistema  -  sistema que solicita o conector
	 * @param usuario  -  usuario utilizado para acessar o CM
	 * @param senha  -  senha do usuario
	 * @param servidorCM  -  servidor do CM
	 * @param usuarioFinal  -  Usuario final
	 * @param ipUsuarioFinal  -  IP do usuario final que esta acessando o sistema
	 * @param permissao  -  Permissao
	 * @param servico  -  Local ou Remoto
	 * @return Conector
     */
	Conector getConector(String sistema, String usuario, String senha, String servidorCM, String usuarioFinal, String ipUsuarioFinal, short permissao, String servico) throws ConectorException;


	/**
     * Cria e retorna um Conector.
     * 
     * @param sistema 
     * @param usuario 
     * @param senha 
     * @param servidorCM 
     * @param servico 
     * @return Conector
     * @throws ConectorException
     */
	public Conector getConector(String sistema, String usuario, String senha, String servidorCM, String servico) throws ConectorException;

	/**
	 * Cria e retorna um Conector
     * 
     * @param sistema  - sistema que solicita o conector
     * @param servidorSISGD  - servidor que roda o SISGD
     * @param portaSISGD  - porta do SISGD
     * @param usuario  - usuario utilizado para acessar o CM
     * @param senha  - senha do usuario
     * @param servidorCM  - servidor do CM
     * @param servico  - Local ou Remoto
     * @return Conector
     * @throws ConectorException
     */
	public Conector getConector(String sistema, String servidorSISGD, int portaSISGD, String usuario, String senha, String servidorCM, String servico)  throws ConectorException; 


	/**
	 * Seta uma id de uma thread
	 * @param idThread
	 */
	void setIdThread(String idThread);
	
	
}//end ConectorFactory
