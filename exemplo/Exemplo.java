/*
 * Runs one end-to-end pass against the CM through a Conector. The connector type is taken from the
 * first argument, or the local service when none is given, and the CONECTOR properties are loaded
 * before the factory is asked for a connector. The program then writes a CONTRATO document, finds
 * it again by its NR_CONTRATO, creates a DOSSIE folder, adds the document to it and lists the
 * folder. The PID returned by the write and the folder id returned by criaPasta carry the data
 * from one step to the next. Logout sits in a finally block, so the session is released even when
 * a step throws.
 */
import br.gov.obletor.bsb.sisgd.framework.cm.AbstractFactory;
import br.gov.obletor.bsb.sisgd.framework.cm.Campo;
import br.gov.obletor.bsb.sisgd.framework.cm.ColecaoItemRecurso;
import br.gov.obletor.bsb.sisgd.framework.cm.Conector;
import br.gov.obletor.bsb.sisgd.framework.cm.ConectorFactory;
import br.gov.obletor.bsb.sisgd.framework.cm.IndicePesquisa;
import br.gov.obletor.bsb.sisgd.framework.cm.ItemRecurso;
import br.gov.obletor.bsb.sisgd.util.SystemProperties;

import java.util.Arrays;

/**
 * Exemplo do README: conecta ao Content Manager com o conector do tipo dado em args[0] (LOCAL, o
 * padrao, ou REMOTO pelo servico SISGD), lista os item types, grava um documento, localiza-o por um
 * campo, coloca-o numa pasta nova, lista a pasta e faz logout.
 */
public class Exemplo {

	public static void main(String[] args) throws Exception {
		// Any string other than the default is passed straight to getConector; AbstractFactoryTest
		// shows an unknown type failing with ConectorException "Tipo de conector inválido.".
		String tipoConector = args.length > 0 ? args[0] : ConectorFactory.SERVICO_LOCAL;
		SystemProperties.loadProperties("CONECTOR");
		ConectorFactory fabrica = AbstractFactory.getConectorFactory(AbstractFactory.SISGD);
		// sistema, usuario do CM, senha do CM, servidor do CM, tipo de conector
		Conector conector = fabrica.getConector("SISGD", "icmadmin", "password", "icmnlsdb", tipoConector);
		try {
			System.out.println("Conectado (" + tipoConector + "): " + conector.isConnected());
			System.out.println("Item types: " + Arrays.toString(conector.listarIndices()));

			// The current time in milliseconds serves as the contract number, so each run writes
			// its own NR_CONTRATO and the search below matches only this run's document.
			String contrato = String.valueOf(System.currentTimeMillis());
			// The index comes from the CM with the item type's fields, so setValorCampo must use
			// names that CONTRATO declares, such as the four set here.
			IndicePesquisa indice = conector.recuperarIndecePesquisa("CONTRATO");
			indice.setValorCampo("NR_CONTRATO", contrato);
			indice.setValorCampo("CPF_CLIENTE", "12345678909");
			indice.setValorCampo("DT_GERACAO", "2024-05-10 14:30:00");
			indice.setValorCampo("DT_CONTRATO_EMPREENDIMENTO", "10/05/2024");
			// The content is encoded as UTF-8 explicitly, and the returned PID is the handle for
			// the folder steps below.
			String pid = conector.gravarNovoDocumento(indice, ("Contrato " + contrato).getBytes("UTF-8"), "text/plain");
			System.out.println("Documento gravado: " + pid);

			IndicePesquisa pesquisa = conector.recuperarIndecePesquisa("CONTRATO");
			pesquisa.setValorCampo("NR_CONTRATO", contrato);
			// The search uses only the field filled in this fresh index, so it should report the
			// one document written above.
			ColecaoItemRecurso achados = conector.localizarRecursos(pesquisa);
			System.out.println("Encontrados por NR_CONTRATO=" + contrato + ": " + achados.getTotalItens());
			imprime(achados);

			IndicePesquisa dossie = conector.recuperarIndecePesquisa("DOSSIE");
			dossie.setValorCampo("CPF_CLIENTE", "12345678909");
			dossie.setValorCampo("NOME_CLIENTE", "Cliente do contrato " + contrato);
			// The returned folder id is what adicionaEmPasta and recuperarConteudoPasta take.
			String pasta = conector.criaPasta(dossie);
			System.out.println("Pasta criada: " + pasta);
			// documento, pasta
			conector.adicionaEmPasta(pid, pasta);
			ColecaoItemRecurso conteudo = conector.recuperarConteudoPasta(pasta);
			System.out.println("Conteudo da pasta: " + conteudo.getTotalItens() + " item(ns)");
			imprime(conteudo);
		} finally {
			conector.logout();
			System.out.println("Logout.");
		}
	}

	/**
	 * Walks the collection by index up to getTotalItens and prints item type, PID, version and
	 * each field as name=value; an empty collection prints nothing.
	 */
	private static void imprime(ColecaoItemRecurso itens) throws Exception {
		for (int i = 0; i < itens.getTotalItens(); i++) {
			ItemRecurso item = itens.getItemRecurso(i);
			StringBuilder campos = new StringBuilder();
			for (Campo c : item.getCampos())
				campos.append(' ').append(c.getNome()).append('=').append(c.getValor());
			System.out.println("  " + item.getNomeItemType() + " " + item.getPID() + " versao " + item.getNumeroVersao() + ":"
					+ campos);
		}
	}
}
