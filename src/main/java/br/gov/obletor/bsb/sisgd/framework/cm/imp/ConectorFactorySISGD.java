/*
 * Builds a Conector for a requested service type and connects it before handing it back. Each
 * getConector overload asks newConector for a local or socket implementation chosen by the type
 * string. For a socket connector it then copies the caller's context onto it (system, end user,
 * user IP and permission, or server host and port) before calling conectar with the
 * content-manager credentials; a local connector only gets conectar. The thread id stored by
 * setIdThread prefixes every debug line and is passed to each connector created, so it must be set
 * before getConector for the connector to carry it.
 */
package br.gov.obletor.bsb.sisgd.framework.cm.imp;

import br.gov.obletor.bsb.sisgd.framework.cm.Conector;
import br.gov.obletor.bsb.sisgd.framework.cm.ConectorException;
import br.gov.obletor.bsb.sisgd.framework.cm.ConectorFactory;
import br.gov.obletor.bsb.sisgd.util.SystemLog;

public class ConectorFactorySISGD implements ConectorFactory {
	/**
	 * Empty by default, so log lines have no prefix until setIdThread is called.
	 */
	private String idThread = "";

	public void setIdThread(String idThread) {
		this.idThread = idThread;
	}

	public Conector getConector(String sistema, String usuarioCM,
			String senhaCM, String servidorCM, String usuario,
			String ipUsuario, short permissao, String tipoConector)
			throws ConectorException {
		SystemLog.debug(idThread
				+ "ConectorFactorySISGD - getConector - INICIO");
		Conector result = null;

		try {
			result = newConector(tipoConector);

			// The context setters run before conectar, so the connector holds the end user, IP and
			// permission by the time it connects.
			if (result instanceof ConectorSocket) {
				((ConectorSocket) result).setSistema(sistema);
				((ConectorSocket) result).setUsuarioFinal(usuario);
				((ConectorSocket) result).setIpUsuarioFinal(ipUsuario);
				((ConectorSocket) result).setPermissao(permissao);

				((ConectorSocket) result)
						.conectar(usuarioCM, senhaCM, servidorCM);
			} else if (result instanceof ConectorLocal) {
				((ConectorLocal) result).conectar(usuarioCM, senhaCM,
						servidorCM);
			}

		} catch (Exception e) {
			SystemLog.debug(idThread
					+ "ConectorFactorySISGD - getConector - ERRO: "
					+ e.getMessage());
			// Only the message survives: any exception, including a ConectorException from
			// newConector, is rewrapped without its cause or stack trace.
			throw new ConectorException(e.getMessage());
		}
		return result;
	}

	public Conector getConector(String sistema, String usuarioCM,
			String senhaCM, String servidorCM, String tipoConector)
			throws ConectorException {

		SystemLog.debug(idThread
				+ "ConectorFactorySISGD - getConector - INICIO");
		Conector result = null;

		try {
			result = newConector(tipoConector);

			// This overload sets only the system name; the end-user fields keep whatever
			// ConectorBase starts them with.
			if (result instanceof ConectorSocket) {
				((ConectorSocket) result).setSistema(sistema);
				((ConectorSocket) result).conectar(usuarioCM, senhaCM,
						servidorCM);
			} else if (result instanceof ConectorLocal) {
				((ConectorLocal) result).conectar(usuarioCM, senhaCM,
						servidorCM);
			}

		} catch (Exception e) {
			SystemLog.debug(idThread
					+ "ConectorFactorySISGD - getConector - ERRO: "
					+ e.getMessage());
			throw new ConectorException(e.getMessage());
		}
		return result;
	}

	public Conector getConector(String sistema, String servidorSISGD,
			int portaSISGD, String usuarioCM, String senhaCM,
			String servidorCM, String tipoConector) throws ConectorException {
		SystemLog.debug(idThread
				+ "ConectorFactorySISGD - getConector - INICIO");
		Conector result = null;

		try {
			result = newConector(tipoConector);
			// Besides the system name, this overload points the socket connector at an explicit
			// server host and port before connecting.
			if (result instanceof ConectorSocket) {
				((ConectorSocket) result).setSistema(sistema);
				((ConectorSocket) result).setServidorSISGD(servidorSISGD);
				((ConectorSocket) result).setPortaSISGD(portaSISGD);
				((ConectorSocket) result).conectar(usuarioCM, senhaCM,
						servidorCM);
			} else if (result instanceof ConectorLocal) {
				((ConectorLocal) result).conectar(usuarioCM, senhaCM,
						servidorCM);
			}

		} catch (Exception e) {
			SystemLog.debug(idThread
					+ "ConectorFactorySISGD - getConector - ERRO: "
					+ e.getMessage());
			throw new ConectorException(e.getMessage());
		}
		return result;
	}

	/**
	 * Cria o conector.
	 * 
	 * @param servico
	 *            - LOCAL ou REMOTO
	 */
	private Conector newConector(String servico) throws ConectorException {
		SystemLog
				.debug(idThread + "ConectorFactorySISGD - newConector - INICIO");

		Conector result = null;

		try {
			// A null servico throws NullPointerException here, which the catch below turns into a
			// ConectorException carrying that exception's message.
			if (servico.equals(SERVICO_LOCAL)) {
				result = new ConectorLocal();
			} else if (servico.equals(SERVICO_REMOTO)) {
				result = new ConectorSocket();
			} else {
				// This exception is caught just below and rethrown as a new ConectorException with
				// the same text.
				throw new ConectorException("Tipo de conector inválido.");
			}
		} catch (Exception e) {
			SystemLog.debug(idThread
					+ "ConectorFactorySISGD - newConector - ERRO: "
					+ e.getMessage());
			throw new ConectorException(e.getMessage());
		}
		// Reached only with a non-null result, because every other branch throws.
		result.setIdThread(idThread);
		return result;
	}

}
