/*
 * Keeps one process-wide Properties table that loadProperties fills from sisgd.properties in the
 * working directory or, failing that, from the classpath. Static helpers then query that table.
 * loadProperties must run first, since every other method dereferences the table it creates.
 * getPropertieValue lets JVM system properties override file entries. getServerLan maps a client
 * IP to a LAN cache server by trying ever shorter dotted prefixes under LAN_ keys, and the public
 * static String fields hold the key names used for lookups.
 */
package br.gov.obletor.bsb.sisgd.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Properties;

public class SystemProperties {
		
	/**
	 * Resolved relative to the working directory in loadProperties and also used as the classpath
	 * resource name.
	 */
	public static String FILE_PROPERTIES_NAME="sisgd.properties";
	
	public static String TICKET = "TICKET"; 
	public static String VALIDADE_TICKET="VALIDADE_TICKET";
	public static String GERACAO_TICKET="GERACAO_TICKET";
	public static String ULTIMO_ACESSO_TICKET="ULTIMO_ACESSO_TICKET";
	
	public static String SERVER_NAME_CM="SERVER_NAME_CM";
	public static String SERVER_NAME_OD="SERVER_NAME_OD";
	public static String SERVER_NAME_ODWEK="SERVER_NAME_ODWEK";
	public static String CONNECTOR_SOCKET_SERVER_NAME="CONNECTOR_SOCKET_SERVER_NAME";
	public static String CONNECTOR_SOCKET_SERVER_PORT="CONNECTOR_SOCKET_SERVER_PORT";
	public static String CONNECTOR_SOCKET_SERVER_PORT_ADM="CONNECTOR_SOCKET_SERVER_PORT_ADM";
	public static String SERVER_SOCKET_PORT="SERVER_SOCKET_PORT";
	public static String SERVER_SOCKET_KYE_PORT="SERVER_SOCKET_KYE_PORT";	
	public static String SERVER_THREAD_POOL="SERVER_THREAD_POOL";
	public static String SERVER_CONNECTORS_POOL="SERVER_CONNECTORS_POOL";
	public static String IP_CONNECTOR_SOCKET_LOCAL="IP_CONNECTOR_SOCKET_LOCAL";
	
	public static String SERVER_CM = "CM";
	public static String SERVER_OD = "OD";
	public static String SERVER_ODWEK = "ODWEK";
	
	public static String NOME_ARQUIVO_LOG = "NOME_ARQUIVO_LOG";
	public static String NOME_ROTEADOR = "NOME_ROTEADOR";
	public static String NUMERO_ARQUIVOS_LOTE = "NUMERO_ARQUIVOS_LOTE";
	/**
	 * Becomes true only after loadProperties finishes; if loading throws, it keeps its previous
	 * value.
	 */
	public static boolean isLoadContext = false;
	
	private static File file = null;
	private static  Properties properties; 	
	/**
	 * Context name recorded by loadProperties; creatDefaultFile chooses which defaults to write by
	 * comparing it, ignoring case, with CONECTORADM and CONECTOR.
	 */
	private static String CONTEXTO_SERVICO;
	
	/**
	 * Each call discards the previous table, so entries added through setPropertieValue or
	 * putServerLan are lost on reload.
	 */
	public static void loadProperties(String contexto) throws Exception{
		CONTEXTO_SERVICO=contexto;
	    properties = new Properties();
	    file = new File(FILE_PROPERTIES_NAME);
	    // A file on disk takes precedence; the classpath copy is read only when the file is
	    // absent, and the two are never merged.
	    if (file.exists()){
	    	FileInputStream entrada = new FileInputStream(file);
	    	try {
	    		properties.load(entrada);
	    	} finally {
	    		entrada.close();
	    	}
	    } else {
	    	ClassLoader classLoad = SystemProperties.class.getClassLoader();
	    	// With no class loader nothing is loaded, leaving the table empty while the context is
	    	// still marked as loaded.
	    	if (classLoad!=null){
	    		properties.load(classLoad.getResourceAsStream(FILE_PROPERTIES_NAME));
	    	}	    	
	    }
	    isLoadContext = true;	    
	}
		
	/**
	 * A -D system property with the same name wins over the file, so a deployment can override a
	 * single value at startup without editing sisgd.properties.
	 */
	public static String getPropertieValue (String propertieName){
	    String result = null;
	    result = System.getProperty(propertieName);
	    if (result==null){
	    	result = properties.getProperty(propertieName);
	    }	    
		return result;
	}
	
	/**
	 * Changes only the in-memory table; nothing here writes it back to the file.
	 */
	public static void setPropertieValue(String chave, String valor)throws IOException{
		properties.setProperty(chave, valor);
	}
	/**
	 * First registration wins: an existing LAN_<faixaIP> entry is kept and the new server is
	 * ignored.
	 */
	public static void putServerLan(String faixaIP, String ServidorLAN){
		
		if (properties.get("LAN_"+faixaIP)==null){
			properties.put("LAN_"+faixaIP, ServidorLAN);
		}
	}
	
	/**
	 * Probes keys Server0 through Server(n-1), where n is the total entry count rather than the
	 * number of Server keys; with 12 entries, Server0..Server11 are tried. Each value found
	 * contributes the text before its first colon, so host:8080 gives host.
	 */
	public static ArrayList getListaLanCache(){
		ArrayList lista = new ArrayList();
		int count = 0;
		for (int i = 0; i < properties.size(); i++) {
			String nomeServer = properties.getProperty("Server"+count);
			if (nomeServer!=null){
				lista.add(nomeServer.substring(0, nomeServer.indexOf(':')));
			}
		    count++;
		}
		return lista;
	}
	
	/**
	 * Looks up the upper-cased system name to get its type. PROPRIO searches system-specific
	 * LAN_<sistema>_<prefix> keys, LAN searches shared LAN_<prefix> keys, and any other value is
	 * returned directly when it starts with http. A system with no entry, an IP without a dot, or
	 * no match throws.
	 */
	public static String getServerLan(String ip, String sistema)throws Exception{
		String result = null;
		String tipoLanSistema = null;
		
		tipoLanSistema = (String)properties.get(sistema.toUpperCase());
		
		if(tipoLanSistema==null){
			throw new Exception("###ERRO SISGD: Este sistema, " + sistema.toUpperCase() + ", não esta cadastrato no SISGD");
		}
		//Sistema com servidores LAN CACHE proprios: usa LAN_<sistema>_<faixa>
		else if(tipoLanSistema.equalsIgnoreCase("PROPRIO")){
			String faixa=null;
			int pos=-1;
			
			// The walk starts at the IP without its last octet and drops one octet at a time.
			pos = ip.lastIndexOf(".");
			if(pos==-1){
				throw new Exception("O IP "+ip+" é inválido!");
			}
			// For ip a.b.c.d the loop tries LAN_<sistema>_a.b.c, then _a.b, then _a, stopping at
			// the first hit; after _a the prefix becomes empty and the loop ends.
			faixa =  ip.substring(0, pos);
			//Percorre a faixa de ip até chegar a um nivel que tenha um servidor LAN CACHE
			while(faixa.trim().length()>0 && result==null){
				// Uses sistema as passed, not upper-cased, so the key's case must match the
				// caller's argument.
				result = (String)properties.get("LAN_"+sistema+"_"+faixa);
				// A dot at a position above zero is needed to shorten further; otherwise the
				// prefix is cleared, which ends the loop.
				if(faixa.lastIndexOf(".")>0){
					faixa = faixa.substring(0, faixa.lastIndexOf("."));
				} else {
					faixa="";					
				}
			}
		}
		//Sistema que usa os servidores LAN CACHE comuns: usa LAN_<faixa>
		else if(tipoLanSistema.equalsIgnoreCase("LAN")){
			String faixa=null;
			int pos=-1;
			
			pos = ip.lastIndexOf(".");
			if(pos==-1){
				throw new Exception("O IP "+ip+" é inválido!");
			}
			faixa =  ip.substring(0, pos);
			//Percorre a faixa de ip até chegar a um nivel que tenha um servidor LAN CACHE
			while(faixa.trim().length()>0 && result==null){
				// Same prefix walk as the PROPRIO branch without the system name in the key; for
				// a.b.c.d it tries LAN_a.b.c, LAN_a.b and then LAN_a.
				result = (String)properties.get("LAN_"+faixa);
				if(faixa.lastIndexOf(".")>0){
					faixa = faixa.substring(0, faixa.lastIndexOf("."));
				} else {
					faixa="";					
				}
			}
		}
		
		else{
			// The type value itself is the candidate server. It is accepted only when its first
			// four characters are http, ignoring case; otherwise result becomes null and the
			// exception below is thrown.
			result=(String)properties.get(sistema.toUpperCase());
			String v = result.substring(0, 4);
			SystemLog.debug("SystemProperties - getServerLan - verifica retorno:"+v);
			if(!v.equalsIgnoreCase("http")){
				result=null;
			}
		}		
		
		// Shared failure point for all three branches when no server was resolved.
		if(result==null){
			throw new Exception("ERRO SISGD: Nenhum servidor LAN CACHE disponível no momento para o sistema:" + sistema + " com IP:"+ip);				
		}
		return result;		
	}
	
	public static int sizeProperties(){
		return properties.size();
	}
	
	/**
	 * Probes Server1 through Server(n), n being the total entry count, and compares the host part
	 * before the colon with ip, ignoring case; returns true on the first match.
	 */
	public static boolean validaServer(String ip){
		int count = 1;
		for (int i = 0; i < properties.size(); i++) {
			String nomeServer = properties.getProperty("Server"+count);
			if (nomeServer!=null){
				nomeServer = nomeServer.substring(0, nomeServer.indexOf(':'));
			}
		    count++;
			if(nomeServer!=null && nomeServer.equalsIgnoreCase(ip)){
				return true;
			}
		}
		return false;	
	}
	
	/**
	 * Writes a commented template of defaults chosen by CONTEXTO_SERVICO, which loadProperties
	 * must already have set. CONECTORADM gets router and connector settings, and CONECTOR gets
	 * only the server name and port. Any other context gets socket, pool, ticket, LAN cache and
	 * Server entries. Errors are printed, not rethrown.
	 */
	private static void creatDefaultFile(File file){
		
		try {
			SystemLog.info("Criando Arquivo de configuracoes default");
			FileWriter escritor = new FileWriter(file);
			PrintWriter prop = new PrintWriter(escritor);
			prop.println("#Todos parâmetros aqui definidos poderão ser informados através");
			prop.println("#das variáveis de ambiente ou na inicialização do serviço.");
			
			if(CONTEXTO_SERVICO.equalsIgnoreCase("CONECTORADM")){
				prop.println("\n#------------Área do Conector SOCKET ADM----------");
				prop.println("\n#[ Nome e portas do servidor onde o serviço SISGD esta rodando. ]");
				prop.println(CONNECTOR_SOCKET_SERVER_NAME+"=10.197.201.176");
				prop.println(CONNECTOR_SOCKET_SERVER_PORT+"=3333");
				prop.println(CONNECTOR_SOCKET_SERVER_PORT_ADM+"=3334");
				prop.println("\n#[ Nome deste roteador para identificação no sisdgd]");
				prop.println(NOME_ROTEADOR + "=Nome_Roteador");
				prop.println("\n#[Tipo de servidores que o roteador pode conectar. ]");
				prop.println("#[para ativa a conexão desejada descomente as linhas abaixo. ]");
				prop.println("#TIPO_SERVIDOR_ATIVO1=CM");
				prop.println("#TIPO_SERVIDOR_ATIVO2=OD");
				prop.println("#TIPO_SERVIDOR_ATIVO3=ODWEK");
				prop.println("\n#[Nome dos servidores que o roteador pode conectar. ]");
				prop.println("#SERVER_NAME_CM=servidor-d.example");
				prop.println("#SERVER_NAME_OD=servidor-c.example");
				prop.println("#SERVER_NAME_ODWEK=servidor-c.example");
				prop.println("#[ Quantidade de Conexões abertas por Pool de conexão]");
				prop.println(SERVER_CONNECTORS_POOL+"=2");
			} else if(CONTEXTO_SERVICO.equalsIgnoreCase("CONECTOR")){
			
				prop.println("\n#------------Área do Conector SOCKET ADM----------");
				prop.println("\n#[ Nome e porta do servidor onde o serviço SISGD esta rodando. ]");
				prop.println(CONNECTOR_SOCKET_SERVER_NAME+"=servidor-b.example");
				prop.println(CONNECTOR_SOCKET_SERVER_PORT+"=3333");
			}else {
				prop.println("\n#[ ------------Área do SERVICO SOCKET SISGD---------- ]");
				prop.println("\n#[ Porta de servico ]");
				prop.println(SERVER_SOCKET_PORT+"=3333");
				prop.println("\n#[ Porta de servico para troca de chaves de seguranca ]");
				prop.println(SERVER_SOCKET_KYE_PORT+"=3334");
				
				prop.println("\n#[ Quantidade de threads em Pool ]");
				prop.println(SERVER_THREAD_POOL+"=5");
				prop.println("\n#[ Quantidade de Conectores por Pool ]");
				prop.println(SERVER_CONNECTORS_POOL+"=2");
				
				prop.println("\n#[ Tempo que vale um Ticket. Quantidade em minutos ]");
				prop.println(VALIDADE_TICKET+"=360");
				prop.println(GERACAO_TICKET+"=2880");
				prop.println(ULTIMO_ACESSO_TICKET+"=30/03/2006 11:06:22");
				prop.println(TICKET+"=NULL");
				
				prop.println("\n#[ Servidores LAN CACHE. O exemplo abaixo direciona ");
				prop.println("#todas as maquinas que contenha a faixa de ip 10.200.7.xxx");
				prop.println("#para o servidor http://servidor-b.example ]");
				prop.println("\n#[ Caso não seja encontrado nenhum servidor LAN para a faixa de Ip, ");
				prop.println("#o serviço ira subir um nível na mascara de ip até chegar a um servidor");
				prop.println("#disponível]");
				prop.println("LAN_10.204.7=http://servidor-b.example:8080");
								
				prop.println("#[LAN CACHE padrao");
				prop.println("LAN_=http://servidor-b.example");
				
				prop.println("\n#[ Servidores LAN que poderao conectar-se ao listener administrativo");
				prop.println("#para troca se chaves. ]");
				prop.println("Server1=servidor-a.example:8080");
				prop.println("Server2=servidor-b.example:8080");												
				prop.println("\n#[ uso das configurações do serviço de framework-segurança");
				prop.println("servidor-a.example_U=<USUARIO>");
				prop.println("servidor-a.example_P=<SENHA>");				
				
			}
			// Closing the underlying FileWriter flushes everything printed through prop.
			escritor.close();
			escritor=null;
			
		} catch (Exception ex){
			ex.printStackTrace();			
		}
	}
}
