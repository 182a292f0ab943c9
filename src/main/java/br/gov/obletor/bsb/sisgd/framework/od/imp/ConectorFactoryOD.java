package br.gov.obletor.bsb.sisgd.framework.od.imp;

import br.gov.obletor.bsb.sisgd.framework.cm.Conector;
import br.gov.obletor.bsb.sisgd.framework.cm.ConectorException;
import br.gov.obletor.bsb.sisgd.framework.cm.ConectorFactory;
import br.gov.obletor.bsb.sisgd.util.SystemLog;

/** 
 * Esta classe implementa a interface ConectorFactory.
 *
 * Responsável por gerar instâncias de ConectorSocketOD ou ConectorLocalOD e 
 * estabelecer uma conexão com um datastore. Pode ser acessado localmente ou 
 * remotamente.
 */
public class ConectorFactoryOD implements ConectorFactory
{
	/**
	 * Cria um ConectorSocketOD ou ConectorLocalOD conforme parâmetro e estabelece uma conexão com um datastore.
	 * Quando o sistema cliente é acessado diretamente, sem utilização de um middleware.
	 * @param sistema - nome do sistema cliente
	 * @param usuarioOD - id do usuário no datastore OnDemand
	 * @param senhaOD - senha do usuário no datastore OnDemand
	 * @param servidorOD - nome do servidor de Onde efetuar a conexão
	 * @param tipoConector - string LOCAL ou REMOTO
	 * @return Conector
	 * @throws ConectorException
	 */
	public Conector getConector(String sistema, String usuarioOD, String senhaOD, String servidorOD, String tipoConector) throws ConectorException 
	{
		SystemLog.debug("#ConectorFactoryOD# - getConector");
		Conector conector = newConector(tipoConector);
		if (conector instanceof ConectorSocketOD) {
			((ConectorSocketOD)conector).setSistema(sistema);
			((ConectorSocketOD)conector).conectar(usuarioOD, senhaOD, servidorOD);
		} else if(conector instanceof ConectorLocalOD) {
			((ConectorLocalOD)conector).conectar(usuarioOD, senhaOD, servidorOD);
		}
		return conector;
	}
	
	
	/**
	 * Cria um ConectorSocketOD ou ConectorLocalOD conforme parâmetro e estabelece uma conexão com um datastore.
	 * Quando o sistema cliente é acessado através de um middleware.
	 * @param sistema - nome do sistema cliente
	 * @param usuarioOD - id do usuário no datastore OnDemand
	 * @param senhaOD - senha do usuário no datastore OnDemand
	 * @param servidorOD - nome do servidor de Onde efetuar a conexão
	 * @param usuario - id do usuário final
	 * @param ipUsuario - ip do usuário final
	 * @param permissao - valor da permissão
	 * @param tipoConector - string LOCAL ou REMOTO
	 * @return Conector
	 * @throws ConectorException
	 */
	public Conector getConector(String sistema, String usuarioOD, String senhaOD, String servidorOD, String usuario, String ipUsuario,
				short permissao, String tipoConector) throws ConectorException 
	{
		SystemLog.debug("#ConectorFactoryOD# - getConector");
		Conector conector = newConector(tipoConector);
		if (conector instanceof ConectorSocketOD) {
			((ConectorSocketOD)conector).setSistema(sistema);
			((ConectorSocketOD)conector).setUsuarioFinal(usuario);
			((ConectorSocketOD)conector).setIpUsuarioFinal(ipUsuario);
			((ConectorSocketOD)conector).setPermissao(permissao);
			((ConectorSocketOD)conector).conectar(usuarioOD, senhaOD, servidorOD);
		} else if(conector instanceof ConectorLocalOD) {
			((ConectorLocalOD)conector).conectar(usuarioOD, senhaOD, servidorOD);
		}
		return conector;
	}
	
	
	/**
	 * Cria um ConectorSocketOD ou ConectorLocalOD conforme parâmetro e estabelece uma conexão com um datastore.
	 * Quando o sistema cliente é acessado através de um middleware.
	 * @param sistema - nome do sistema cliente
	 * @param servidorSISGD - servidor do SISGD
	 * @param portaSISGD - porta do servidor do SISGD
	 * @param usuarioOD - id do usuário no datastore OnDemand
	 * @param senhaOD - senha do usuário no datastore OnDemand
	 * @param servidorOD - nome do servidor de Onde efetuar a conexão
	 * @param tipoConector - string LOCAL ou REMOTO
	 * @return Conector
	 * @throws ConectorException
	 */
	public Conector getConector(String sistema, String servidorSISGD, int portaSISGD, String usuarioOD, String senhaOD, 
			String servidorOD, String tipoConector) throws ConectorException 
	{
		SystemLog.debug("#ConectorFactoryOD# - getConector");
		Conector conector = newConector(tipoConector);
		if (conector instanceof ConectorSocketOD) {
			((ConectorSocketOD)conector).setSistema(sistema);
			((ConectorSocketOD)conector).setServidorSISGD(servidorSISGD);
			((ConectorSocketOD)conector).setPortaSISGD(portaSISGD);
			((ConectorSocketOD)conector).conectar(usuarioOD, senhaOD, servidorOD);
		} else if(conector instanceof ConectorLocalOD) {
			((ConectorLocalOD)conector).conectar(usuarioOD, senhaOD, servidorOD);
		}
		return conector;
	}
	
	
	/**
	 *  Essa implementação não usa esse método.
	 */
	public void setIdThread(String idThread){ }
	
	
	/**
	 * Retorna uma instância de ConectorSocketOD ou ConectorLocalOD
	 * @param tipoConector - string LOCAL ou REMOTO
	 * @return Conector
	 * @throws ConectorException
	 */
	private Conector newConector(String tipoConector) throws ConectorException 
	{
		SystemLog.debug("#ConectorFactoryOD# - newConector");
		Conector conector = null;
		try {
			if (tipoConector.equals(SERVICO_LOCAL))
				conector = (Conector) Class.forName("br.gov.obletor.bsb.sisgd.framework.od.imp.ConectorLocalOD").newInstance();
			else if (tipoConector.equals(SERVICO_REMOTO))
				conector = (Conector) Class.forName("br.gov.obletor.bsb.sisgd.framework.od.imp.ConectorSocketOD").newInstance();
			else 
				throw new ConectorException("Tipo de conector inválido.");
		} catch (Exception e) {
			throw new ConectorException(e.getMessage());
		}
		return conector;
	}
}
