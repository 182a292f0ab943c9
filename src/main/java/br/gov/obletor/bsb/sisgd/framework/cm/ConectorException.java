/*
 * Checked exception used by the connector types; it holds either its own message, a cause, or
 * nothing, and getMessage prefers its own message.
 */
package br.gov.obletor.bsb.sisgd.framework.cm;

import java.io.Serializable;

public class ConectorException extends Exception implements Serializable{

	private static final long serialVersionUID = 1L;
	String message=null;
	
	public ConectorException(){

	}


    /**
     * conctrutor
     * 
     * @param cause 
     */
	public ConectorException(Throwable cause){

		//Chama o construtor da superclasse.
		super(cause); 
	}
	

	/**
	 * This constructor stores the text in its own field and not in the Throwable, so getMessage
	 * must be overridden for the text to appear.
	 */
	public ConectorException(String message){
		this.message = message;
	}
	

	/**
	 * retorna uma menssagem
	 */
	public String getMessage(){

		// With no own message, it falls back to the Throwable message, which for the cause
		// constructor is the cause's toString.
		return this.message != null ? this.message : super.getMessage();

	}
	

	/**
	 * Traduz codigos de erro conhecidos do Content Manager em mensagens legiveis.
	 * 
	 * @param message 
	 * @return String
	 */
	private String trataErro(String message){
		String result=null;
		String codigoTipo=null;
		int pont =-1;
		// The five characters after the marker form the code: a message containing FRN6288A gives
		// the unavailable-server text, and any other FRN code returns the message unchanged.
		pont = message.indexOf("FRN"); 
		if (pont != -1){
			codigoTipo = message.substring(pont + 3,pont + 8); 
			if (codigoTipo.equalsIgnoreCase("6288A")){
				result="Servidor IBM Content Manager indisponivel";
			}else{
				result=message;	
			}
		}else{
			// DGL is only searched when FRN is absent, so a message holding both is handled by the
			// FRN branch.
			pont = message.indexOf("DGL"); 
			if(pont != -1){
				codigoTipo = message.substring(pont + 3,pont + 8); 

				if(codigoTipo.equalsIgnoreCase("0410M")){
					result = "###ERRO CM DGL0410M: Consulta inválida, atributo inválido especificado [xxxxx]";
				}else if(codigoTipo.equalsIgnoreCase("0394A")){
					result = "###ERRO CM DGL0394A: Senha inválida ou usuário revogado";
				}else if(codigoTipo.equalsIgnoreCase("2483A")){
					result = "###ERRO CM DGL2483A: Apenas usuários com privilégios adequados podem acessar esta função"; 
				}else{
					result=message;
				}
			}else{
				result=message;
			}
		}
		
		return result;
	}

}//end ConectorException
