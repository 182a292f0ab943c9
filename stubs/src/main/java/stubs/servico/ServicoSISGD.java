// Stand-in for the SISGD socket service, written for this project to run the REMOTO connectors against the local ones.
package stubs.servico;

import br.gov.obletor.bsb.sisgd.framework.cm.AbstractFactory;
import br.gov.obletor.bsb.sisgd.framework.cm.Conector;
import br.gov.obletor.bsb.sisgd.framework.cm.ConectorException;
import br.gov.obletor.bsb.sisgd.framework.cm.ConectorFactory;
import br.gov.obletor.bsb.sisgd.framework.cm.IndicePesquisa;
import br.gov.obletor.bsb.sisgd.framework.cm.imp.ConectorLocal;
import br.gov.obletor.bsb.sisgd.servico.protocolo.ProtocolObject;
import br.gov.obletor.bsb.sisgd.util.SystemLog;
import br.gov.obletor.bsb.sisgd.util.SystemProperties;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Servico SISGD: atende cada conexao numa thread, le um ProtocolObject e responde outro, com
 * indicadorOperacao true e objeto = {resultado} ou false e objeto = {ConectorException}.
 * <p>
 * "conectar" cria um conector LOCAL do tipo pedido (CM, OD ou ODWEK) e o guarda no pool sob uma
 * chave de sessao nova, que e a resposta. As demais chamadas de conector executam, no conector da
 * sessao, o metodo de mesmo nome cujos parametros aceitam os objetos recebidos. As chamadas de
 * administracao (ping, versao, log, memoria, threads, pool) dispensam sessao.
 * <p>
 * Uso: java stubs.servico.ServicoSISGD [porta]; sem porta, vale CONNECTOR_SOCKET_SERVER_PORT do
 * sisgd.properties. Em testes: new ServicoSISGD(0).iniciar() devolve a porta livre escolhida.
 */
public class ServicoSISGD {

	public static final String VERSAO = "1.701";

	private final int porta;
	private ServerSocket servidor;
	private Thread aceitador;
	private final Map<String, Conector> pool = new ConcurrentHashMap<String, Conector>();
	/** Blocos de EnviaBufferArquivo ainda incompletos, por sessao. */
	private final Map<String, byte[][]> blocos = new HashMap<String, byte[][]>();

	public ServicoSISGD(int porta) {
		this.porta = porta;
	}

	public static void main(String[] args) throws Exception {
		SystemProperties.loadProperties("CONECTOR");
		int porta = Integer.parseInt(args.length > 0 ? args[0]
				: SystemProperties.getPropertieValue(SystemProperties.CONNECTOR_SOCKET_SERVER_PORT));
		ServicoSISGD servico = new ServicoSISGD(porta);
		System.out.println("Servico SISGD (stand-in) ouvindo na porta " + servico.iniciar());
		servico.aceitador.join();
	}

	/**
	 * Abre a porta (0 escolhe uma livre) e passa a aceitar conexoes em segundo plano.
	 * 
	 * @return a porta em que o servico ouve
	 */
	public int iniciar() throws Exception {
		if (!SystemProperties.isLoadContext) {
			SystemProperties.loadProperties("CONECTOR");
		}
		servidor = new ServerSocket(porta);
		aceitador = new Thread(new Runnable() {
			public void run() {
				aceita();
			}
		}, "ServicoSISGD-" + servidor.getLocalPort());
		aceitador.setDaemon(true);
		aceitador.start();
		SystemLog.info("ServicoSISGD - ouvindo na porta " + servidor.getLocalPort());
		return servidor.getLocalPort();
	}

	/** Fecha a porta e encerra os conectores do pool. */
	public void parar() throws IOException {
		servidor.close();
		for (String chave : pool.keySet()) {
			Conector conector = pool.remove(chave);
			if (conector != null) {
				conector.logout();
			}
		}
	}

	private void aceita() {
		while (!servidor.isClosed()) {
			try {
				final Socket socket = servidor.accept();
				Thread t = new Thread(new Runnable() {
					public void run() {
						atende(socket);
					}
				}, "ServicoSISGD-conexao");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				if (!servidor.isClosed()) {
					SystemLog.error("ServicoSISGD - accept - " + e.getMessage());
				}
			}
		}
	}

	private void atende(Socket socket) {
		try {
			// O cliente so escreve depois de ler o cabecalho deste stream.
			ObjectOutputStream out = new ObjectOutputStream(socket.getOutputStream());
			out.flush();
			ObjectInputStream in = new ObjectInputStream(socket.getInputStream());
			ProtocolObject pedido = (ProtocolObject) in.readObject();
			SystemLog.debug("ServicoSISGD - " + pedido.getMetodo() + " - sessao " + pedido.getSession());
			ProtocolObject resposta = new ProtocolObject();
			resposta.setMetodo(pedido.getMetodo());
			resposta.setSession(pedido.getSession());
			try {
				resposta.setObjeto(new Object[] { executa(pedido) });
				resposta.setIndicadorOperacao(true);
				// Um retorno que nao se serializa vira resposta de erro, em vez de quebrar o stream.
				new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(resposta);
			} catch (Throwable t) {
				resposta.setIndicadorOperacao(false);
				resposta.setObjeto(new Object[] { erro(t) });
			}
			out.writeObject(resposta);
			out.flush();
		} catch (Exception e) {
			SystemLog.error("ServicoSISGD - atende - " + e);
		} finally {
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
	}

	private static ConectorException erro(Throwable t) {
		SystemLog.debug("ServicoSISGD - ERRO: " + t);
		if (t instanceof ConectorException) {
			try {
				new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(t);
				return (ConectorException) t;
			} catch (IOException e) {
				// a causa nao se serializa: segue so a mensagem
			}
		}
		return new ConectorException(t.getMessage() != null ? t.getMessage() : t.toString());
	}

	private Object executa(ProtocolObject pedido) throws Throwable {
		String metodo = pedido.getMetodo();
		Object[] args = pedido.getObjeto() == null ? new Object[0] : pedido.getObjeto();

		if ("conectar".equals(metodo)) {
			return conectar(pedido, (String) args[0], (String) args[1]);
		} else if ("pingSISGD".equals(metodo)) {
			return Boolean.TRUE;
		} else if ("getVersaoSISGD".equals(metodo)) {
			return VERSAO;
		} else if ("GetLogSISGD".equals(metodo)) {
			return log(((Integer) args[0]).intValue());
		} else if ("GetMemoriaSISGD".equals(metodo)) {
			Runtime r = Runtime.getRuntime();
			return "Memoria maxima: " + r.maxMemory() + " bytes; total: " + r.totalMemory()
					+ " bytes; livre: " + r.freeMemory() + " bytes; em uso: "
					+ (r.totalMemory() - r.freeMemory()) + " bytes";
		} else if ("GetNumeroThreads".equals(metodo)) {
			return Integer.valueOf(Thread.activeCount());
		} else if ("getTotalElementosPool".equals(metodo)) {
			return Integer.valueOf(pool.size());
		} else if ("getElementosPool".equals(metodo)) {
			return pool.keySet().toArray(new String[0]);
		} else if ("removeElementoPool".equals(metodo)) {
			String chave = (String) args[0];
			Conector conector = chave == null ? null : pool.remove(chave);
			if (conector == null) {
				throw new ConectorException("Elemento " + chave + " nao existe no pool do servico SISGD.");
			}
			conector.logout();
			return null;
		}

		String sessao = pedido.getSession();
		Conector conector = sessao == null ? null : pool.get(sessao);
		if (conector == null) {
			throw new ConectorException("Sessao " + sessao + " nao existe no pool do servico SISGD.");
		}
		if ("EnviaBufferArquivo".equals(metodo)) {
			return recebeBloco(sessao, conector, args);
		}
		Method m = procuraMetodo(conector, metodo, args);
		if (m == null) {
			throw new ConectorException("Metodo " + metodo + " com " + args.length
					+ " parametro(s) nao existe no conector " + pedido.getTipoServidor() + ".");
		}
		synchronized (conector) {
			try {
				return m.invoke(conector, args);
			} catch (InvocationTargetException e) {
				throw e.getCause();
			}
		}
	}

	private String conectar(ProtocolObject pedido, String senha, String servidorCM) throws Exception {
		String tipo = pedido.getTipoServidor();
		String fabrica;
		if (SystemProperties.SERVER_CM.equals(tipo)) {
			fabrica = AbstractFactory.SISGD;
		} else if (SystemProperties.SERVER_OD.equals(tipo)) {
			fabrica = AbstractFactory.ONDEMAND;
		} else if (SystemProperties.SERVER_ODWEK.equals(tipo)) {
			fabrica = AbstractFactory.ODWEK;
		} else {
			throw new ConectorException("Tipo de servidor invalido: " + tipo);
		}
		Conector conector = AbstractFactory.getConectorFactory(fabrica).getConector(pedido.getSistema(),
				pedido.getUsuarioServico(), senha, servidorCM, ConectorFactory.SERVICO_LOCAL);
		if (conector instanceof ConectorLocal) {
			// prefetch abre outra conexao com a conta deste servidor LAN (<servidor>_U e _P)
			((ConectorLocal) conector).setCMServerName(servidorCM);
			((ConectorLocal) conector).setLanServerName(
					SystemProperties.getPropertieValue(SystemProperties.CONNECTOR_SOCKET_SERVER_NAME));
		}
		String chave = UUID.randomUUID().toString();
		pool.put(chave, conector);
		SystemLog.info("ServicoSISGD - conectar - " + tipo + " " + servidorCM + " " + pedido.getUsuarioServico()
				+ " sessao " + chave);
		return chave;
	}

	/** Guarda o bloco na posicao; com todos os blocos, grava o documento e devolve o PID. */
	private Object recebeBloco(String sessao, Conector conector, Object[] args) throws Exception {
		IndicePesquisa indice = (IndicePesquisa) args[0];
		String mimeType = (String) args[1];
		byte[] buffer = (byte[]) args[2];
		int numBlocos = ((Integer) args[3]).intValue();
		int posicao = ((Integer) args[4]).intValue();
		if (buffer == null) {
			throw new ConectorException("Bloco " + posicao + " do arquivo sem conteudo.");
		}
		byte[][] partes;
		synchronized (blocos) {
			partes = blocos.get(sessao);
			if (partes == null || partes.length != numBlocos) {
				partes = new byte[numBlocos][];
				blocos.put(sessao, partes);
			}
			partes[posicao] = buffer;
			for (byte[] parte : partes) {
				if (parte == null) {
					return null;
				}
			}
			blocos.remove(sessao);
		}
		ByteArrayOutputStream arquivo = new ByteArrayOutputStream();
		for (byte[] parte : partes) {
			arquivo.write(parte);
		}
		synchronized (conector) {
			return conector.gravarNovoDocumento(indice, arquivo.toByteArray(), mimeType);
		}
	}

	private static Method procuraMetodo(Conector conector, String nome, Object[] args) {
		for (Method m : conector.getClass().getMethods()) {
			Class<?>[] tipos = m.getParameterTypes();
			if (!m.getName().equals(nome) || tipos.length != args.length || m.getDeclaringClass() == Object.class) {
				continue;
			}
			boolean cabe = true;
			for (int i = 0; i < args.length && cabe; i++) {
				cabe = args[i] == null ? !tipos[i].isPrimitive() : tipos[i].isInstance(args[i]);
			}
			if (cabe) {
				return m;
			}
		}
		return null;
	}

	/** As ultimas linhas do arquivo NOME_ARQUIVO_LOG. */
	private static String log(int linhas) throws Exception {
		String arquivo = SystemProperties.getPropertieValue(SystemProperties.NOME_ARQUIVO_LOG);
		if (arquivo == null || arquivo.trim().length() == 0) {
			throw new ConectorException("Arquivo de log do servico SISGD nao configurado (NOME_ARQUIVO_LOG).");
		}
		LinkedList<String> ultimas = new LinkedList<String>();
		BufferedReader leitor = new BufferedReader(new FileReader(arquivo));
		try {
			for (String linha = leitor.readLine(); linha != null; linha = leitor.readLine()) {
				ultimas.add(linha);
				if (ultimas.size() > linhas) {
					ultimas.removeFirst();
				}
			}
		} finally {
			leitor.close();
		}
		StringBuilder result = new StringBuilder();
		for (String linha : ultimas) {
			result.append(linha).append('\n');
		}
		return result.toString();
	}

}
