/*
 * Looks up the account and password for a LAN server in the SISGD properties under the keys server
 * name plus _U and server name plus _P. The constructor loads the CONECTOR properties when they
 * are not loaded yet and turns a load failure into ConectorException, so the lookups afterwards
 * read from the loaded table.
 */
package br.gov.obletor.bsb.sisgd.util.security;

import br.gov.obletor.bsb.sisgd.framework.cm.ConectorException;
import br.gov.obletor.bsb.sisgd.util.SystemProperties;

/**
 * Obtem do sisgd.properties a conta e a senha usadas no servidor LAN: chaves
 * &lt;servidor&gt;_U e &lt;servidor&gt;_P.
 */
public class ObtemContaSenha {

	private String lanServerName;

	public ObtemContaSenha(String lanServerName) throws ConectorException {
		this.lanServerName = lanServerName;
		try {
			if (!SystemProperties.isLoadContext) {
				SystemProperties.loadProperties("CONECTOR");
			}
		} catch (Exception e) {
			throw new ConectorException(e.getMessage());
		}
	}

	public String getConta(String tipo) throws ConectorException {
		return valor("_U");
	}

	public String getSenha(String tipo) throws ConectorException {
		return valor("_P");
	}

	/**
	 * A missing key throws ConectorException naming the full key; for server localhost the account
	 * key is localhost_U. A null value from the properties is the only case rejected here, so an
	 * empty value is returned as is.
	 */
	private String valor(String sufixo) throws ConectorException {
		String result = SystemProperties.getPropertieValue(lanServerName + sufixo);
		if (result == null) {
			throw new ConectorException("Conta do servidor " + lanServerName + " nao cadastrada no SISGD (" + lanServerName + sufixo + ").");
		}
		return result;
	}

}
