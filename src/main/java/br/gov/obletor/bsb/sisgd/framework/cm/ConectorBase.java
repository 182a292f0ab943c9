package br.gov.obletor.bsb.sisgd.framework.cm;

import br.gov.obletor.bsb.sisgd.servico.protocolo.ProtocolObject;
import br.gov.obletor.bsb.sisgd.util.SystemLog;
import br.gov.obletor.bsb.sisgd.util.SystemProperties;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;

public abstract class ConectorBase {

	
	//
	//Para o SISGD
	//
	protected String sistema;
	protected String usuarioFinal;
	protected String ipUsuarioFinal;
	protected short permissao;
	protected String usuarioServico;
	protected String servidor;

	protected static String servidorSISGD = "";
	protected static int portaServidorSISGD;
	protected Socket socket;


	//Atributos para manter o socket e os streams
	protected ObjectOutputStream out;
	protected ObjectInputStream in;	
	protected String session = null;	
	protected String tipoServidor = null;
	protected String versao = "1.701";


	public ConectorBase(String servidorSISGD, int portaServidorSISGD){
    	ConectorBase.servidorSISGD = servidorSISGD;
    	ConectorBase.portaServidorSISGD = portaServidorSISGD;
	}

	public ConectorBase(){

	}


	
	/**
	 * 
	 * Carrega as propriedades do servidor
	 * 
	 * @throws Exception
	 */
	protected void loadProperties() throws Exception{
		if(!SystemProperties.isLoadContext){
			SystemProperties.loadProperties("CONECTOR");
		}
		
		servidorSISGD = SystemProperties.getPropertieValue(SystemProperties.CONNECTOR_SOCKET_SERVER_NAME);
		portaServidorSISGD = Integer.parseInt(SystemProperties.getPropertieValue(SystemProperties.CONNECTOR_SOCKET_SERVER_PORT));
		

		if((servidorSISGD == null) || (servidorSISGD.trim().length() == 0)){
			throw new Exception("Servidor do serviço SISGD não foi informado. Verifique o arquivo de propriedades.");
		}
	}


    protected  void iniciarCanal() throws ConectorException{
   		try {
   			
   			if(servidorSISGD.trim().length() == 0){
   				loadProperties();
   			}
   			
			//Cria o cheannel.
			socket = new Socket(servidorSISGD, portaServidorSISGD);
			//Cria os streams para leitura e escrita, neste pacote existe stream para faze operacoes de leitura e escrita de objetos.
			out = new ObjectOutputStream(socket.getOutputStream());
			in = new ObjectInputStream(socket.getInputStream());

		}
		catch(Exception e) {
			throw new ConectorException("Não foi possível conectar-se ao serviço SISGD na maquina "+servidorSISGD+" e porta "+portaServidorSISGD+". MSG: "+e.getMessage());
		}   	
    }


    protected void finalizarCanal(){
		try {
			//Limpa os stream e socket.
	      if (out != null) {
          out.close();
        }

	      if (in != null) {
	          in.close();
	        }

	        if (socket != null) {
	          socket.close();
	        }

		} catch (IOException e) {
			try {
				if (socket != null) {
					socket.close();
				}
			} catch (IOException e1) {
			}
		} finally {
			out = null;
			in = null;
			socket = null;
		}
    }


	/**
     * Este metodo conecta o Usuario
     * 
     * @param usuario 
     * @param senha 
     * @param servico 
     * @throws ConectorException
     */
	public void conectar(String usuario, String senha, String servico) throws ConectorException{

       	usuarioServico = usuario;
       	servidor = servico;

       	try {
       		iniciarCanal();

       		write("conectar", new Object[] {senha, servico});

            session = (String)read(true);

        } catch (Exception e) {
        	throw new ConectorException("Erro de conexão. MSG: "+e.getMessage());
        }finally{
           finalizarCanal();           
        }
        
	}


	/**
     * faz logout
     */
    public void logout(){

	}


	
	/**
     * Este metodo escreve um objeto no stream de saida.
     * 
     * @param nomeMetodo 
     * @param objetos 
     * @throws Exception
     */
	protected void write(String nomeMetodo, Object []objetos) throws Exception{

		ProtocolObject protocol = new ProtocolObject();
		//Ajusta para true pois estamos no lado cliente.
		protocol.setIndicadorOperacao(true);
		//Preenche o protocolo com a autenticacao obtida na operacao de login.
		protocol.setSession(session);
		protocol.setSistema(sistema);
		protocol.setServidorCM(servidor);
		protocol.setUsuarioServico(usuarioServico);
		protocol.setUsuarioFinal(usuarioFinal);
		protocol.setIpUsuarioFinal(ipUsuarioFinal);
		protocol.setPermissao(permissao);
        protocol.setMetodo(nomeMetodo);
		protocol.setObjeto(objetos);
		protocol.setTipoServidor(tipoServidor);

		out.writeObject(protocol);
		out.flush();
	}


    /**
     * Este metodo le o objeto vindo do server.
     * 
     * @param retornaObjetos 
     * @return Object
     * @throws Exception
     */
    protected Object read(boolean retornaObjetos) throws Exception{
    	Object retorno = null;
    	ProtocolObject protocol = (ProtocolObject)in.readObject();

    	// Se o status do retorno for negativo lancarei uma excessao.
       	if(protocol.isIndicadorOperacao() ==  false){
       		ConectorException conectorException = (ConectorException) protocol.getObjeto()[0];
       		SystemLog.debug("#ConectorBase# - read - ERRO:"+conectorException.getMessage());
       		throw conectorException;
       	}

    	if(retornaObjetos){
    		retorno = protocol.getObjeto()[0];
       	}else{
       		SystemLog.debug("ConectorSocket - read sem retorno de objetos");
       	}
       	return retorno;

    }

}//end ConectorBase
