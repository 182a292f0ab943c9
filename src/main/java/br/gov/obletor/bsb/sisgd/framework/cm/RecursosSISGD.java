package br.gov.obletor.bsb.sisgd.framework.cm;

public class RecursosSISGD extends ConectorBase {
	/**
	 * Método ping com o servidor SISGD
	 * 
	 * @return Boolean - retorno do ping
	 * @throws ConectorException
	 */
    public Boolean pingSISGD() throws ConectorException 
    {
    	Boolean result = false;
       	try {
 	    	    //Inicia canal.
       		    this.iniciarCanal();

       		    //Envia a chamada ao servidor.
       			this.write("pingSISGD", null);
                //Le o canal.
       			result = (Boolean)this.read(true);

        } catch (Exception e) {
        	throw new ConectorException("Erro na tentativa de executar pingSISGD() "+e.getMessage());
        }finally{
        	//finaliza o canal de comunicacao.
        	this.finalizarCanal();
        }
        return result;       	
	}
    
    /**
	 * Recupera a versao do SISGD
	 * 
	 * @return String - versao doSISGD
	 * @throws ConectorException
	 */
    public String getVersaoSISGD() throws ConectorException 
    {
    	String result;
       	try {
 	    	    //Inicia canal.
       		    this.iniciarCanal();

       		    //Envia a chamada ao servidor.
       			this.write("getVersaoSISGD", null);
                //Le o canal.
       			result = (String)this.read(true);

        } catch (Exception e) {
        	throw new ConectorException("Erro na tentativa de executar getVersaoSISGD() "+e.getMessage());
        }finally{
        	//finaliza o canal de comunicacao.
        	this.finalizarCanal();
        }
        return result;       	
	}
    
    
    /**
	 * Recupera o Log do sistema SISGD
	 * 
	 * @param tamanho - total de linha do LOG
	 * @return String - Log do SISGD
	 * @throws ConectorException
	 */
    public String getLogSISGD(int tamanho) throws ConectorException 
    {
    	String result;
       	Integer t = new Integer(tamanho);
       	try {
 	    	    //Inicia canal.
       		    this.iniciarCanal();

       		    //Envia a chamada ao servidor.
       			this.write("GetLogSISGD", new Object[] {t});
                //Le o canal.
       			result = (String)this.read(true);

        } catch (Exception e) {
        	throw new ConectorException("Erro na tentativa de executar GetLogSISGD() "+e.getMessage());
        }finally{
        	//finaliza o canal de comunicacao.
        	this.finalizarCanal();
        }
        return result;       	    	
    }
    
    
    /**
	 * Recupera os dados sobre a memoria do servidor
	 * 
	 * @return String - Dados sobre memoria do servidor
	 * @throws ConectorException
	 */
    public String getMemoriaSISGD() throws ConectorException 
    {
    	String result;
       	try {
 	    	    //Inicia canal.
       		    this.iniciarCanal();

       		    //Envia a chamada ao servidor.
       			this.write("GetMemoriaSISGD", null);
                //Le o canal.
       			result = (String)this.read(true);

        } catch (Exception e) {
        	throw new ConectorException("Erro na tentativa de executar GetMemoriaSISGD() "+e.getMessage());
        }finally{
        	//finaliza o canal de comunicacao.
        	this.finalizarCanal();
        }
        return result;       	    	
    }    
    
    /**
	 * Recupera o numero de threads do servidor
	 * 
	 * @return Integer - numero de thread 
	 * @throws ConectorException
	 */
    public Integer getNumeroThreads() throws ConectorException 
    {
    	Integer result;
       	try {
 	    	    //Inicia canal.
       		    this.iniciarCanal();

       		    //Envia a chamada ao servidor.
       			this.write("GetNumeroThreads", null);
                //Le o canal.
       			result = (Integer)this.read(true);

        } catch (Exception e) {
        	throw new ConectorException("Erro na tentativa de executar GetNumeroThreads() "+e.getMessage());
        }finally{
        	//finaliza o canal de comunicacao.
        	this.finalizarCanal();
        }
        return result;       	    	
    }    
    
    
    /**
	 * Recupera o total de elementos no pool de conexoes
	 * 
	 * @return Integer - total de elementos no pool de conexoes
	 * @throws ConectorException
	 */
    public Integer getTotalElementosPool() throws ConectorException 
    {
    	Integer result;
       	try {
 	    	    //Inicia canal.
       		    this.iniciarCanal();

       		    //Envia a chamada ao servidor.
       			this.write("getTotalElementosPool", null);
                //Le o canal.
       			result = (Integer)this.read(true);

        } catch (Exception e) {
        	throw new ConectorException("Erro na tentativa de executar getTotalElementosPool() "+e.getMessage());
        }finally{
        	//finaliza o canal de comunicacao.
        	this.finalizarCanal();
        }
        return result;       	    	
    }
    
    
    /**
	 * Recupera todos os conectores do pool 
	 * 
	 * @return String [] - conectores no pool de conexoes
	 * @throws ConectorException
	 */
    public String []getElementosPool() throws ConectorException 
    {
    	String [] result;
       	try {
 	    	    //Inicia canal.
       		    this.iniciarCanal();

       		    //Envia a chamada ao servidor.
       			this.write("getElementosPool", null);
                //Le o canal.
       			result = (String [])this.read(true);

        } catch (Exception e) {
        	throw new ConectorException("Erro na tentativa de executar getElementosPool() "+e.getMessage());
        }finally{
        	//finaliza o canal de comunicacao.
        	this.finalizarCanal();
        }
        return result;       	    	
    }
    
    
    /**
	 * remove elementos no pool 
	 * 
	 * @param chave - chave do elemento a remover
	 * @throws ConectorException
	 */
    public void removeElementoPool(String chave) throws ConectorException 
    {
       	try {
       	    //Inicia canal.
     		this.iniciarCanal();

     		//Envia a chamada ao servidor.
     			this.write("removeElementoPool", new Object[] {chave});
              //Le o canal.
     			this.read(false);

      } catch (Exception e) {
      	throw new ConectorException("Erro na tentativa de executar removeElementoPool() "+e.getMessage());
      }finally{
      	//finaliza o canal de comunicacao.
      	this.finalizarCanal();
      }       	    	
    }     
    
    
    
}
