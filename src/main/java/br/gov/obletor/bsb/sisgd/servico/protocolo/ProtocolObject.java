/*
 * Carries one request as a serializable bundle: the operation name in metodo, its arguments in
 * objeto, and caller context such as system, service user, end user and IP, permission, server
 * type, content server and session. Each field has a plain getter and setter with no validation,
 * and the fields are package-private, so classes in this package can also read and write them
 * directly.
 */
package br.gov.obletor.bsb.sisgd.servico.protocolo;

import java.io.Serializable;

public class ProtocolObject implements Serializable{

	/**
	 * Starts false; in this class only setIndicadorOperacao changes it.
	 */
	boolean indicadorOperacao=false;
	String metodo;
	/**
	 * Stored and returned by reference, so changing the array's elements after setObjeto or
	 * through getObjeto changes the carried arguments.
	 */
	Object[] objeto;
	String sistema;
	String usuarioServico;
	String usuarioFinal;
	String ipUsuarioFinal;
	String tipoServidor;
	String servidorCM;
	String session;
	/**
	 * Defaults to 0 when never set.
	 */
	short permissao; 

	public String getServidorCM() {
		return servidorCM;
	}
	public void setServidorCM(String servidorCM) {
		this.servidorCM = servidorCM;
	}
	public String getSession() {
		return session;
	}
	public void setSession(String session) {
		this.session = session;
	}
	public String getTipoServidor() {
		return tipoServidor;
	}
	public void setTipoServidor(String tipoServidor) {
		this.tipoServidor = tipoServidor;
	}
	public String getIpUsuarioFinal() {
		return ipUsuarioFinal;
	}
	public void setIpUsuarioFinal(String ipUsuarioFinal) {
		this.ipUsuarioFinal = ipUsuarioFinal;
	}
	public short getPermissao() {
		return permissao;
	}
	public void setPermissao(short permissao) {
		this.permissao = permissao;
	}
	public String getUsuarioFinal() {
		return usuarioFinal;
	}
	public void setUsuarioFinal(String usuarioFinal) {
		this.usuarioFinal = usuarioFinal;
	}
	public String getUsuarioServico() {
		return usuarioServico;
	}
	public void setUsuarioServico(String usuarioServico) {
		this.usuarioServico = usuarioServico;
	}
	public boolean isIndicadorOperacao() {
		return indicadorOperacao;
	}
	public void setIndicadorOperacao(boolean indicadorOperacao) {
		this.indicadorOperacao = indicadorOperacao;
	}
	
	public String getMetodo()
	{
		return metodo;
	}
	public void setMetodo(String metodo)
	{
		this.metodo = metodo;
	}
	
	public Object[] getObjeto()
	{
		return objeto;
	}
	public void setObjeto(Object[] objeto)
	{
		this.objeto = objeto;
	}
	public String getSistema() {
		return sistema;
	}
	public void setSistema(String sistema) {
		this.sistema = sistema;
	}
}
