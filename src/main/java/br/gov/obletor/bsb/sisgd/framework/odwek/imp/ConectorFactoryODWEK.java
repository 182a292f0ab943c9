/*
 * Builds ODWEK connectors and connects them. newConector reflectively instantiates
 * ConectorLocalODWEK or ConectorSocketODWEK, depending on whether tipoConector equals
 * SERVICO_LOCAL or SERVICO_REMOTO. Each getConector overload then configures socket connectors
 * with a different set of fields before calling conectar, while local connectors only get
 * conectar. idThread prefixes every debug log line.
 */
package br.gov.obletor.bsb.sisgd.framework.odwek.imp;

import br.gov.obletor.bsb.sisgd.framework.cm.Conector;
import br.gov.obletor.bsb.sisgd.framework.cm.ConectorException;
import br.gov.obletor.bsb.sisgd.framework.cm.ConectorFactory;
import br.gov.obletor.bsb.sisgd.util.SystemLog;

public class ConectorFactoryODWEK implements ConectorFactory {

    /**
     * Starts empty, so log lines carry no thread prefix until setIdThread is called.
     */
    private String idThread = "";

    @Override
    public void setIdThread (String idThread) {
		this.idThread = idThread;
	}

    @Override
    public Conector getConector(String sistema, String usuarioOD, String senhaOD, String servidorOD, String usuario, String ipUsuario, short permissao, String tipoConector) throws ConectorException {
        SystemLog.debug(idThread + "ConectorFactoryODWEK# - getConector");

        Conector conector = newConector(tipoConector);

        // newConector returns only these two classes or throws, so exactly one branch runs. The
        // setters must come before conectar so the socket connector has its user context when it
        // connects.
        if (conector instanceof ConectorSocketODWEK) {

            ((ConectorSocketODWEK) conector).setSistema(sistema);
            ((ConectorSocketODWEK) conector).setUsuarioFinal(usuario);
            ((ConectorSocketODWEK) conector).setIpUsuarioFinal(ipUsuario);
            ((ConectorSocketODWEK) conector).setPermissao(permissao);
            ((ConectorSocketODWEK) conector).conectar(usuarioOD, senhaOD, servidorOD);

        } else if (conector instanceof ConectorLocalODWEK) {

            ((ConectorLocalODWEK) conector).conectar(usuarioOD, senhaOD, servidorOD);
        }

        return conector;
    }

    @Override
    public Conector getConector(String sistema, String usuarioOD, String senhaOD, String servidorOD, String tipoConector) throws ConectorException {
        SystemLog.debug(idThread + "ConectorFactoryODWEK# - getConector");

        Conector conector = newConector(tipoConector);

        // Only sistema is set here, so usuario, ipUsuario and permissao keep whatever values the
        // new instance starts with.
        if (conector instanceof ConectorSocketODWEK) {

            ((ConectorSocketODWEK) conector).setSistema(sistema);

            ((ConectorSocketODWEK) conector).conectar(usuarioOD, senhaOD, servidorOD);

        } else if (conector instanceof ConectorLocalODWEK) {

            ((ConectorLocalODWEK) conector).conectar(usuarioOD, senhaOD, servidorOD);
        }

        return conector;
    }

    @Override
    public Conector getConector(String sistema, String servidorSISGD, int portaSISGD, String usuarioOD, String senhaOD, String servidorOD, String tipoConector) throws ConectorException {
        SystemLog.debug(idThread + "ConectorFactoryODWEK# - getConector");

        Conector conector = newConector(tipoConector);

        // This overload also passes the SISGD server and port to the socket connector before
        // connecting.
        if (conector instanceof ConectorSocketODWEK) {

            ((ConectorSocketODWEK) conector).setSistema(sistema);
            ((ConectorSocketODWEK) conector).setServidorSISGD(servidorSISGD);
            ((ConectorSocketODWEK) conector).setPortaSISGD(portaSISGD);

            ((ConectorSocketODWEK) conector).conectar(usuarioOD, senhaOD, servidorOD);

        } else if (conector instanceof ConectorLocalODWEK) {

            ((ConectorLocalODWEK) conector).conectar(usuarioOD, senhaOD, servidorOD);
        }

        return conector;
    }

    private Conector newConector(String tipoConector) throws ConectorException {
        SystemLog.debug(idThread + "ConectorFactoryODWEK# - newConector");

        Conector conector = null;

        try {

            // SERVICO_LOCAL and SERVICO_REMOTO come from the ConectorFactory interface. A null
            // tipoConector throws a NullPointerException here, which the catch below turns into a
            // ConectorException.
            if (tipoConector.equals(SERVICO_LOCAL)) {

                // Any loading or instantiation failure, such as a missing class, is caught below
                // and rethrown with only its message.
                conector = (Conector) Class.forName("br.gov.obletor.bsb.sisgd.framework.odwek.imp.ConectorLocalODWEK").newInstance();

            } else if (tipoConector.equals(SERVICO_REMOTO)) {

                conector = (Conector) Class.forName("br.gov.obletor.bsb.sisgd.framework.odwek.imp.ConectorSocketODWEK").newInstance();

            } else {
                // This is thrown inside the try, so the catch rewraps it in a new
                // ConectorException with the same message.
                throw new ConectorException("Tipo de conector inválido.");
            }

        } catch (Exception e) {
            throw new ConectorException(e.getMessage());
        }

        return conector;
    }
}
