/*
 * Serializable search index: a name, an array of Campo fields, a maximum version count that starts
 * at 0 and an optional query string.
 */
package br.gov.obletor.bsb.sisgd.framework.cm;

import java.io.Serializable;

public class IndicePesquisa implements Serializable{
  private String nome;
  private Campo [] campos;
  /**
   * Stays 0 unless setNumMaximoVersao is called.
   */
  private short numMaximoVersao = 0;
  private String queryPesquisa = null;  

  public IndicePesquisa(){
  }

  public String getNome(){
    return nome;

  }

  public void setNome(String p_nome){
    this.nome = p_nome;

  }

  public String getQueryPesquisa(){
    return this.queryPesquisa;

  }

  public void setQueryPesquisa(String p_queryPesquisa){
    this.queryPesquisa = p_queryPesquisa;

  }

  public Campo [] getCampos(){
    return this.campos;

  }

  public void setCampos(Campo [] p_campos){
    this.campos = p_campos;

  }

  public short getNumMaximoVersao(){
    return this.numMaximoVersao;

  }

  public void setNumMaximoVersao(short p_numMaximoVersao){
    this.numMaximoVersao = p_numMaximoVersao;

  }

  /**
   * Sets the value on every field whose name matches, ignoring case, so duplicate names all
   * receive it. A name with no match changes nothing. Campos must be set first, since the loop
   * reads its length.
   */
  public void setValorCampo(String p_nomeCampo, String p_valor){
    //
    //Identifica o numero de campos da lista.
    //
    for(int i=0;i < campos.length;i++){
      //
      //Compara se o nome do campo e igual para poder setar os valores.
      //
      if(campos[i].getNome().equalsIgnoreCase(p_nomeCampo)){
        //
        //Seta o novo valor.
        //
        campos[i].setValor(p_valor);

      }

    }

  }

}
