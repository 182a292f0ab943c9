package br.gov.obletor.bsb.sisgd.framework.cm;

import java.io.Serializable;

/**
 * Campo de um indice de pesquisa. O tipo diz como o valor entra na consulta do CM: 1 sem aspas,
 * 2, 3 e 4 entre aspas; sem tipo informado vale 2. O operador 1024 pesquisa entre valor e valor2.
 */
public class Campo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String nome;
	private String valor;
	private String valor2;
	private int tipo = 2;
	private int operador;

	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	public String getValor() {
		return valor;
	}

	public void setValor(String valor) {
		this.valor = valor;
	}

	public String getValor2() {
		return valor2;
	}

	public void setValor2(String valor2) {
		this.valor2 = valor2;
	}

	public int getTipo() {
		return tipo;
	}

	public void setTipo(int tipo) {
		this.tipo = tipo;
	}

	public int getOperador() {
		return operador;
	}

	public void setOperador(int operador) {
		this.operador = operador;
	}

}
