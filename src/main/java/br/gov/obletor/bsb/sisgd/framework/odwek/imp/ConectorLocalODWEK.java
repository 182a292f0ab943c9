/*
 * Wraps an ODWEK server session behind the Conector interface, so callers can list search indices,
 * search documents, fetch their content and build batches. The constructor only creates the
 * ODConfig and ODServer objects, and conectar must initialize the server and log on before any
 * method that opens a folder. OD folders play the role of search indices. retornaListaODHit turns
 * Campo values into folder criteria and runs the search. preencheItemRecurso turns each hit into
 * an ItemRecursoSIGED whose PID is the hit's document id, and getDocumento, localizarRecurso and
 * getMineType later pass that PID with the folder name to recreateHit. Failures are rethrown as
 * ConectorException carrying only the original message.
 */
package br.gov.obletor.bsb.sisgd.framework.odwek.imp;

import br.gov.obletor.bsb.sisgd.framework.cm.Campo;
import br.gov.obletor.bsb.sisgd.framework.cm.ColecaoItemRecurso;
import br.gov.obletor.bsb.sisgd.framework.cm.Conector;
import br.gov.obletor.bsb.sisgd.framework.cm.ConectorException;
import br.gov.obletor.bsb.sisgd.framework.cm.IndicePesquisa;
import br.gov.obletor.bsb.sisgd.framework.cm.ItemRecurso;
import br.gov.obletor.bsb.sisgd.framework.cm.imp.ColecaoItemRecursoSISGD;
import br.gov.obletor.bsb.sisgd.framework.cm.imp.Documento;
import br.gov.obletor.bsb.sisgd.framework.cm.imp.ItemRecursoSIGED;
import br.gov.obletor.bsb.sisgd.servico.protocolo.Ticket;
import br.gov.obletor.bsb.sisgd.util.FileMineType;
import br.gov.obletor.bsb.sisgd.util.ImageUtil;
import br.gov.obletor.bsb.sisgd.util.Imagem;
import br.gov.obletor.bsb.sisgd.util.SystemLog;
import br.gov.obletor.bsb.sisgd.util.SystemProperties;

import com.ibm.edms.od.ODConfig;
import com.ibm.edms.od.ODCriteria;
import com.ibm.edms.od.ODFolder;
import com.ibm.edms.od.ODHit;
import com.ibm.edms.od.ODServer;
import com.ibm.mm.sdk.common.DKConstantOD;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

/**
 * Each instance owns one server session in srvr, and every folder operation goes through it. The
 * DKConstantOD interface only brings that library's constants into scope.
 */
public class ConectorLocalODWEK implements Conector, DKConstantOD {

    /**
     * Default configuration object, used only to build srvr in the constructor.
     */
    ODConfig cfg = null;

    /**
     * Server handle: created in the constructor, logged on in conectar, and logged off and
     * terminated in logout.
     */
    ODServer srvr = null;

    /**
     * Prefix for trace lines so a caller can group its own log output. Debug trace lines start
     * with it, but the error lines are logged without it, except the one in preencheItemRecurso.
     */
    private String idThread = "";

    /**
     * Has to be called after construction to take effect, because the constructor's own trace
     * lines are written before any caller can set the prefix.
     */
    public void setIdThread(String idThread) {
        this.idThread = idThread;
    }

    /**
     * Builds the configuration and server objects without contacting any server. Any failure is
     * logged and rethrown as ConectorException with the message only, so the original cause and
     * stack are dropped.
     */
    public ConectorLocalODWEK() throws br.gov.obletor.bsb.sisgd.framework.cm.ConectorException {

        SystemLog.debug(idThread + "ConectorLocalODWEK - ConectorLocalODWEK - INICIO");

        try {

            cfg = new ODConfig();
            srvr = new ODServer(cfg);

            SystemLog.debug(idThread + "ConectorLocalODWEK - ConectorLocalODWEK - FIM");

        } catch (Exception e) {
            SystemLog.debug("##### E R R O: " + e.getMessage());
            throw new ConectorException(e.getMessage());
        }
    }

    /**
     * Initializes the server and then logs on with the given server, user and password; initialize
     * has to run before logon on the same ODServer. The validation exceptions are thrown inside
     * the try, so the outer catch logs them a second time and rewraps them with the same message.
     */
    public void conectar(String usuarioOD, String senhaOD, String servidorOD) throws br.gov.obletor.bsb.sisgd.framework.cm.ConectorException {

        SystemLog.debug(idThread + "ConectorLocalODWEK - conectar - INICIO");

        try {
            // The user, the password and then the server are checked in that order, each for null
            // or blank after trim. All three failures give the same message, so the message does
            // not tell which argument was rejected.
            if (usuarioOD != null && usuarioOD.trim().length() > 0) {
                if (senhaOD != null && senhaOD.trim().length() > 0) {
                    if (servidorOD != null && servidorOD.trim().length() > 0) {
                        SystemLog.debug(idThread + "ConectorLocalODWEK - conectar - Iniciando uma Conexao com o OnDemand ConectorLocalODWEK " + servidorOD + " " + usuarioOD);
                        srvr.initialize("SISGD");
                        srvr.logon(servidorOD, usuarioOD, senhaOD);
                        SystemLog.debug(idThread + "ConectorLocalODWEK - conectar - Conexao com o OnDemand OK");
                    } else {
                        SystemLog.debug("##### E R R O: Parametro inválido ou nulo.");
                        throw new ConectorException("Parametro inválido ou nulo.");
                    }
                } else {
                    SystemLog.debug("##### E R R O: Parametro inválido ou nulo.");
                    throw new ConectorException("Parametro inválido ou nulo.");
                }
            } else {
                SystemLog.debug("##### E R R O: Parametro inválido ou nulo.");
                throw new ConectorException("Parametro inválido ou nulo.");
            }

        } catch (Exception e) {
            SystemLog.debug("##### E R R O: " + e.getMessage());
            throw new ConectorException(e.getMessage());
        }
    }

    /**
     * Descricao: Tenta ver se esta conectado com o OD
     */
    public Boolean isConnected() {

        SystemLog.debug(idThread + "ConectorLocalODWEK - isConnected - INICIO");

        Boolean result = true;

        try {

            // The returned names are discarded; only whether the call throws matters.
            listarIndices();

        } catch (Exception e) {
            result = new Boolean(false);

        }

        return result;
    }

    /**
     * Descricao: Encerra sessao com o OD
     */
    public void logout() {

        SystemLog.debug(idThread + "ConectorLocalODWEK - logout - INICIO");

        try {
            if (srvr != null) {
                try {
                    srvr.logoff();
                } finally {
                    srvr.terminate();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

            try {
                finalize();
            } catch (Throwable e1) {
                e1.printStackTrace();
            }
        }
    }

    protected void finalize() throws Throwable {

        super.finalize();
    }

    /**
     * Descricao: Obter definicao dos indices de pesquisa mais os campos
     * @throws ConectorException
     */
    public Collection recuperarIndecesPesquisa() throws br.gov.obletor.bsb.sisgd.framework.cm.ConectorException {

        SystemLog.debug(idThread + "ConectorLocalODWEK - recuperarIndecesPesquisa - INICIO");

        ArrayList<IndicePesquisa> result = new ArrayList<IndicePesquisa>();

        try {
            String[] indices = listarIndices();
            for (int i = 0; i < indices.length; i++) {
                IndicePesquisa indiceResult = recuperarIndecePesquisa(indices[i]);
                result.add(indiceResult);
            }

        } catch (Exception e) {
            SystemLog.debug("##### E R R O: " + e.getMessage());
            throw new ConectorException(e.getMessage());
        }

        return result;
    }

    /**
     * Descricao: Obter nomes dos Indices de Pesquisa
     * @throws ConectorException
     */
    public String[] listarIndices() throws br.gov.obletor.bsb.sisgd.framework.cm.ConectorException {

        SystemLog.debug(idThread + "ConectorLocalODWEK - listarIndices - INICIO");

        ArrayList lista = new ArrayList();

        String[] result = null;

        try {
            Enumeration folderNames = srvr.getFolderNames();
            while (folderNames.hasMoreElements())
                lista.add((String) folderNames.nextElement());
            result = new String[lista.size()];
            for (int i = 0; i < result.length; i++)
                result[i] = (String) lista.get(i);
        } catch (Exception e) {
            SystemLog.debug("##### E R R O: " + e.getMessage());
            throw new ConectorException(e.getMessage());
        }

        return result;
    }

    /**
     * Rejects a null or blank name before contacting the server. The resulting index carries field
     * names only, with no values, and a maximum version fixed at 0.
     */
    public IndicePesquisa recuperarIndecePesquisa(String nomeIndice) throws br.gov.obletor.bsb.sisgd.framework.cm.ConectorException {

        SystemLog.debug(idThread + "ConectorLocalODWEK - recuperarIndecePesquisa - INICIO");

        IndicePesquisa indiceResult = null;

        if (nomeIndice != null && nomeIndice.trim().length() > 0) {
            indiceResult = new IndicePesquisa();
            indiceResult.setNome(nomeIndice);

            try {
                // Zero matches the version "0" that preencheItemRecurso stamps on every item,
                // because this connector keeps no versions.
                indiceResult.setNumMaximoVersao((short) 0);
                // getIndexClassFields can return null when the folder has no display order, and
                // that null is stored as the index's fields.
                indiceResult.setCampos(getIndexClassFields(nomeIndice));
            } catch (Exception e) {
                SystemLog.debug("##### E R R O: " + e.getMessage());
                throw new ConectorException(e.getMessage());
            }

        } else {
            SystemLog.debug("##### E R R O: Indice de pesquisa inválido ou nulo.");
            throw new ConectorException("Indice de pesquisa inválido ou nulo.");
        }

        return indiceResult;
    }

    /**
     * Opens the folder and makes one Campo per name in its display order, in the same order and
     * with names only. For example, a display order of {"Conta","Data"} yields two Campo objects
     * named Conta and Data.
     */
    private Campo[] getIndexClassFields(String indexClassName) throws br.gov.obletor.bsb.sisgd.framework.cm.ConectorException {

        SystemLog.debug(idThread + "ConectorLocalODWEK - getIndexClassFields - INICIO");

        Campo[] result = null;

        if (indexClassName != null && indexClassName.trim().length() > 0) {
            try {
                ODFolder folder = srvr.openFolder(indexClassName);

                String[] campos = folder.getDisplayOrder();

                // When getDisplayOrder returns null, the method returns null rather than an empty
                // array.
                if (campos != null) {
                    SystemLog.debug(idThread + "ConectorLocalODWEK - getIndexClassFields - Recuperando " + campos.length + " campos");

                    result = new Campo[campos.length];

                    for (int i = 0; i < campos.length; i++) {
                        Campo campo = new Campo();
                        campo.setNome(campos[i]);
                        result[i] = campo;
                    }

                }
            } catch (Exception e) {
                SystemLog.error("##### E R R O: " + e.getMessage());
                throw new ConectorException(e.getMessage());
            }
        } else {
            SystemLog.error("##### E R R O: Indice de pesquisa inválido ou nulo.");
            throw new ConectorException("Indice de pesquisa inválido ou nulo.");
        }

        return result;
    }

    /**
     * Descricao: Localiza Por Index Visao de Documento
     *
     * @param  indexPesquisa Indice de Pesquisa
     * @throws ConectorException
     *
     */
    public ColecaoItemRecurso localizarRecursos(IndicePesquisa indexPesquisa) throws br.gov.obletor.bsb.sisgd.framework.cm.ConectorException {

        SystemLog.debug(idThread + "ConectorLocalODWEK - localizarRecursos - INICIO");

        ColecaoItemRecursoSISGD result = null;

        int totalItens = 0;

        try {
            ArrayList<ODHit> listaODHit = retornaListaODHit(indexPesquisa);

            ODFolder odFolder = srvr.openFolder(indexPesquisa.getNome());

            // The collection is sized by the hit count. When there are no hits, the caller gets an
            // empty collection, never null.
            result = new ColecaoItemRecursoSISGD(listaODHit.size());

            if (listaODHit.size() > 0) {
                ODHit odHit = null;
                Iterator<ODHit> iter = listaODHit.iterator();
                while (iter.hasNext()) {
                    odHit = iter.next();
                    if (odHit != null) {
                        // Null hits are skipped and are not counted in totalItens, so the logged
                        // total can be lower than the list size.
                        result.addItem(this.preencheItemRecurso(odHit, odFolder));
                        totalItens++;
                    }
                }
            } else {
                result = new ColecaoItemRecursoSISGD(0);
            }

        } catch (Exception e) {
            SystemLog.error("##### E R R O: " + e.getMessage());
            throw new ConectorException(e.getMessage());
        }

        SystemLog.debug(idThread + "ConectorLocalODWEK - localizarRecursos - total de itens retornados: " + totalItens);

        return result;
    }

    /**
     * Descricao: Localiza lote de recursos - pesquisa sem retornar os documentos
     *
     * @param  indexPesquisa Indice de Pesquisa
     * @throws ConectorException
     *
     */
    public ItemRecurso localizarLotesRecursos(IndicePesquisa indexPesquisa) throws br.gov.obletor.bsb.sisgd.framework.cm.ConectorException {

        SystemLog.debug(idThread + "ConectorLocalODWEK - localizarLotesRecursos - INICIO");

        ItemRecursoSIGED result = null;

        String ERRO = "";

        int totalItens = 0;

        try {
            Campo[] campos = indexPesquisa.getCampos();
            Campo[] camposResult = null;
            ArrayList<Campo> lista = new ArrayList<Campo>();

            ERRO = "ConectorLocalODWEK - localizarLotesRecursos - SystemProperties.getPropertieValue\n";

            // The limit comes from the NUMERO_ARQUIVOS_LOTE property. A missing or non-numeric
            // value makes parseInt throw. The catch below then reports this stage, and because
            // totalItens is still 0 it logs no field lines.
            int totalItensPermitidos = Integer.parseInt(SystemProperties.getPropertieValue(SystemProperties.NUMERO_ARQUIVOS_LOTE));

            if(campos == null){

                ERRO = "ConectorLocalODWEK - localizarLotesRecursos - campos == null\n";

                throw new ConectorException("campos == null");
            }

            // The limit is compared against every field, blank ones included, not against the
            // filtered list. With a limit of 10, twelve fields of which three are filled are
            // rejected. Five fields that are all blank are accepted, producing an item with a
            // zero-length field array.
            totalItens = campos.length;

            if (totalItens != 0) {

                for (int i = 0; i < totalItens; i++) {
                    if (campos[i].getValor() != null && campos[i].getValor().trim().length() > 0) {
                        lista.add(campos[i]);
                    }
                }

                ERRO = "ConectorLocalODWEK - localizarLotesRecursos - for (int i = 0; i < lista.size(); i++)\n";

                camposResult = new Campo[lista.size()];

                for (int i = 0; i < lista.size(); i++) {
                    camposResult[i] = lista.get(i);
                }

                // A count equal to the limit is still accepted.
                if (totalItens <= totalItensPermitidos) {

                    ERRO = "ConectorLocalODWEK - localizarLotesRecursos - totalItens: " + totalItens + "\n";

                    result = new ItemRecursoSIGED(camposResult);
                    result.setIsPasta(false);
                    result.setNomeItemType(indexPesquisa.getNome());
                    result.setPID("");
                } else {

                    ERRO = "ConectorLocalODWEK - localizarLotesRecursos - Total de itens retornados e superior a " + totalItensPermitidos + "\n";

                    throw new ConectorException("Total de itens retornados e superior a " + totalItensPermitidos);
                }

            } else {

                ERRO = "ConectorLocalODWEK - localizarLotesRecursos - Total de itens e igual a 0\n";

                throw new ConectorException("Total de itens e igual a 0");
            }
        } catch (Exception e) {

            Date now = new Date();
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            ERRO += format.format(now.getTime()) + "     ERROR sisgd.util  - ************ E R R O ************" + "\n";
            ERRO += format.format(now.getTime()) + "     ERROR sisgd.util  - ConectorLocalODWEK - localizarLotesRecursos - ERRO: " + e.getMessage() + "\n";
            ERRO += format.format(now.getTime()) + "     ERROR sisgd.util  - ConectorLocalODWEK - localizarLotesRecursos - indexPesquisa.getNome(): " + indexPesquisa.getNome() + "\n";

            // This reads the fields again from indexPesquisa. A null indexPesquisa would throw a
            // NullPointerException from this handler at the getNome call just above.
            Campo[] campos = indexPesquisa.getCampos();

            // totalItens is still 0 when the fields were null or the limit could not be parsed,
            // which keeps the loop below off a null array.
            if (totalItens > 0) {
                for (int i = 0; i < campos.length; i++) {
                    ERRO += format.format(now.getTime()) + "     ERROR sisgd.util  - ConectorLocalODWEK - localizarLotesRecursos - campo: " + campos[i].getNome() + " | valor: " + campos[i].getValor() + "\n";
                }
            }

            throw new ConectorException(ERRO);
        }

        return result;
    }

    /**
     * Descricao: Localiza lote de recursos - pesquisa sem retornar nada do OD. Apenas identifica o lote para facilita recupercao do zip
     *
     * @param  itens nome do arquivo mapeado para ItemType e PID
     * @throws ConectorException
     *
     */
    public ItemRecurso localizarLotesRecursosZIP(HashMap<String, String[]> itens) throws br.gov.obletor.bsb.sisgd.framework.cm.ConectorException {

        SystemLog.debug(idThread + "ConectorLocalODWEK - localizarLotesRecursosZIP - INICIO");

        ItemRecursoSIGED result = null;

        // A null map throws NullPointerException here, before any logging.
        Campo[] campos = new Campo[itens.size()];

        // The parse sits outside any try, so a missing or non-numeric property reaches the caller
        // as a NumberFormatException, not a ConectorException.
        int totalItensPermitidos = Integer.parseInt(SystemProperties.getPropertieValue(SystemProperties.NUMERO_ARQUIVOS_LOTE));

        SystemLog.debug(idThread + "ConectorLocalODWEK - localizarLotesRecursosZIP - totalItensPermitidos: " + totalItensPermitidos);

        int totalItens = itens.size();

        if (totalItens != 0) {
            int i = 0;

            Set<String> keys = itens.keySet();
            // HashMap iteration order is undefined, so the Campo order does not follow insertion
            // order.
            for (String key : keys) {
                campos[i] = new Campo();
                campos[i].setNome(key);

                String[] valor = itens.get(key);

                // Each value must have exactly two elements. One bad entry aborts the whole batch,
                // and because this check runs before the limit check, an oversized map containing
                // a bad entry reports the bad entry.
                if (valor.length == 2) {
                    campos[i].setValor(valor[0] + "=" + valor[1]);

                    SystemLog.debug(idThread + "ConectorLocal - localizarLotesRecursosZIP - nome arquivo: " + key + " | ItemType: " + valor[0] + " | PID: " + valor[1]);
                } else {
                    SystemLog.debug("##### E R R O: O valores Itemtype e PID estao errados");
                    throw new ConectorException("O valores Itemtype e PID estao errados");
                }

                i++;
            }

            if (totalItens <= totalItensPermitidos) {

                SystemLog.debug(idThread + "ConectorLocalODWEK - localizarLotesRecursosZIP - totalItens: " + totalItens);

                result = new ItemRecursoSIGED(campos);
                result.setIsPasta(false);
                result.setNomeItemType("LoteArquivoZIPOD");
                result.setPID("");

            } else {
                SystemLog.debug("##### E R R O: Total de itens retornados e superior a " + totalItensPermitidos);

                throw new ConectorException("Total de itens retornados e superior a " + totalItensPermitidos);
            }

        } else {
            SystemLog.debug("##### E R R O: Total de itens e igual a 0");

            throw new ConectorException("Total de itens e igual a 0");
        }

        return result;
    }

    /**
     * Descricao: Localiza recurso no OnDemand
     *
     * @param  PID id do objeto
     * @param  indexClass nome do indice de pesquisa
     * @throws ConectorException
     */
    public ItemRecurso localizarRecurso(String PID, String indexClass) throws br.gov.obletor.bsb.sisgd.framework.cm.ConectorException {

        SystemLog.debug(idThread + "ConectorLocalODWEK - localizarRecurso - INICIO");

        ItemRecurso result = null;

        if (PID != null && PID.trim().length() > 0) {
            if (indexClass != null && indexClass.trim().length() > 0) {
                try {
                    ODFolder odFolder = srvr.openFolder(indexClass);

                    ODHit odHit = odFolder.recreateHit(PID);

                    result = this.preencheItemRecurso(odHit, odFolder);

                } catch (Exception e) {
                    SystemLog.debug("##### E R R O: " + e.getMessage());
                    throw new ConectorException(e.getMessage());
                }
            } else {
                SystemLog.debug("##### E R R O: ItemID nulo ou vazio.");
                throw new ConectorException("ItemID nulo ou vazio");
            }
        } else {
            SystemLog.debug("##### E R R O: ItemID nulo ou vazio.");
            throw new ConectorException("ItemID nulo ou vazio");
        }

        return result;
    }

    /**
     * Builds one Campo per display-order field, each holding the hit's display value for that
     * field. The item carries the folder name as its item type, the hit's document id as its PID
     * and version "0". That PID and folder name are what localizarRecurso and getDocumento later
     * pass back to recreateHit. The null checks run before the try, so their exceptions are not
     * logged twice.
     */
    private ItemRecurso preencheItemRecurso(ODHit odHit, ODFolder odFolder) throws ConectorException {

        ItemRecurso result = null;

        ArrayList<Campo> listaCampos = new ArrayList<Campo>();

        if (odHit == null) {
            SystemLog.error("##### E R R O: Parametro nulo");
            throw new ConectorException("Parametro nulo.");
        }

        if (odFolder == null) {
            SystemLog.error("##### E R R O: Parametro nulo");
            throw new ConectorException("Parametro nulo.");
        }

        try {
            String[] odCampos = odFolder.getDisplayOrder();

            for (int i = 0; i < odCampos.length; i++) {
                Campo campo = new Campo();
                campo.setNome(odCampos[i]);

                campo.setValor(odHit.getDisplayValue(odCampos[i]));

                listaCampos.add(campo);
            }

            // The list is copied into an array for the ItemRecursoSIGED constructor. Clearing it
            // afterwards only affects this local list.
            Campo[] campos = new Campo[listaCampos.size()];

            for (short j = 0; j < listaCampos.size(); j++) {
                campos[j] = listaCampos.get(j);
            }

            listaCampos.clear();

            ItemRecursoSIGED itemSISGD = new ItemRecursoSIGED(campos);
            itemSISGD.setIsPasta(false);
            itemSISGD.setNumeroVersao("0");
            itemSISGD.setNomeItemType(odFolder.getName());
            itemSISGD.setPID(odHit.getDocId());

            result = itemSISGD;

        } catch (Exception e) {
            SystemLog.error(idThread + "##### E R R O: " + e.getMessage());

            throw new ConectorException(e.getMessage());
        }

        return result;
    }

    /**
     * Validates the index, its name and its field array, then opens the folder and fills each
     * folder criterion from the matching Campo before running the search. The result is the list
     * of non-null hits, and it is empty when nothing matches.
     */
    private ArrayList<ODHit> retornaListaODHit(IndicePesquisa indexPesquisa) throws ConectorException {

        SystemLog.debug(idThread + "ConectorLocalODWEK - retornaListaODHit - INICIO");

        ArrayList<ODHit> listaODHit = new ArrayList<ODHit>();
        ODFolder odFolder = null;
        int totalItens = 0;

        if (indexPesquisa != null) {
            if (indexPesquisa.getNome() != null && indexPesquisa.getNome().trim().length() > 0) {

                Campo[] campos = indexPesquisa.getCampos();

                if (campos != null) {
                    try {

                        SystemLog.debug(idThread + "ConectorLocalODWEK - retornaListaODHit - indexPesquisa: " + indexPesquisa.getNome());

                        odFolder = srvr.openFolder(indexPesquisa.getNome());

                        Enumeration criteria_enum = odFolder.getCriteria();
                        // Criteria that have no matching Campo keep whatever settings the opened
                        // folder gives them. Campo objects whose name matches no criterion are
                        // ignored without any error.
                        while (criteria_enum.hasMoreElements()) {
                            ODCriteria criteria = (ODCriteria) criteria_enum.nextElement();

                            SystemLog.debug(idThread + "ConectorLocalODWEK - retornaListaODHit - Nome campo no OD: " + criteria.getName());

                            for (int i = 0; i < campos.length; i++) {

                                // Names match case-insensitively, so a Campo named "conta" fills
                                // the criterion "Conta". Campo objects with a blank value are
                                // skipped. When two Campo objects match the same criterion, the
                                // later one in the array overwrites the earlier one.
                                if (campos[i].getNome().equalsIgnoreCase(criteria.getName()) && campos[i].getValor() != null && campos[i].getValor().trim().length() > 0) {

                                    SystemLog.debug(idThread + "ConectorLocalODWEK - retornaListaODHit - Campo: " + criteria.getName() + " = " + campos[i].getValor() + " e " + campos[i].getValor2());

                                    int oper = campos[i].getOperador();

                                    criteria.setOperator(oper);

                                    // operador de intervalo: usa dois valores de pesquisa
                                    if (oper == 1024) {
                                        // The second value is trimmed as well, so a null getValor2
                                        // throws here and surfaces as a ConectorException.
                                        criteria.setSearchValues(campos[i].getValor().trim(), campos[i].getValor2().trim());
                                    } else {
                                        criteria.setSearchValue(campos[i].getValor().trim());
                                    }
                                }
                            }
                        }

                        // Turns off OR combination, so the filled criteria are not OR-ed together.
                        odFolder.setOrSearchCriteria(false);

                        Vector vector = odFolder.search();

                        // Hits are copied only when the server reports a positive count. Null
                        // elements in the result vector are skipped.
                        if (odFolder.searchCountHits() > 0L) {

                            ODHit odHit = null;
                            Iterator iter = vector.iterator();

                            while (iter.hasNext()) {
                                odHit = (ODHit) iter.next();

                                if (odHit != null) {
                                    listaODHit.add(odHit);
                                    totalItens++;
                                }
                            }

                        }

                    } catch (Exception e) {
                        SystemLog.error("##### E R R O: " + e.getMessage());
                        throw new ConectorException(e.getMessage());
                    }
                } else {
                    SystemLog.error("##### E R R O: Array do tipo Campos do Indice de pesquisa nulo");
                    throw new ConectorException("Array do tipo Campos do Indice de pesquisa nulo.");
                }
            } else {
                SystemLog.error("##### E R R O: Nome do indice de pesquisa inválido ou nulo.");
                throw new ConectorException("Nome do indice de pesquisa inválido ou nulo");
            }
        } else {
            SystemLog.error("##### E R R O: Indice de pesquisa nulo.");
            throw new ConectorException("Indice de pesquisa nulo.");
        }

        SystemLog.debug(idThread + "ConectorLocalODWEK - retornaListaODHit - total de itens retornados: " + totalItens);

        return listaODHit;
    }

    /**
     * Runs a search on the named folder using only this one field and returns the first hit, or
     * null when there is none. Any further hits are dropped.
     */
    private ODHit retornaODHit(Campo campo, String nomeItemType) throws ConectorException {

        ODHit odHit = null;

        IndicePesquisa indexPesquisa = new IndicePesquisa();
        indexPesquisa.setNome(nomeItemType);

        Campo[] campos = new Campo[1];
        campos[0] = campo;

        indexPesquisa.setCampos(campos);

        ArrayList<ODHit> listaODHit = retornaListaODHit(indexPesquisa);

        if (listaODHit.size() >= 1) {
            odHit = listaODHit.get(0);
        }

        return odHit;
    }

    /**
     * Descricao: Retorna link da imagem com marca d'agua
     * @param  PID
     * @param  nomeMarcaDagua
     */
    public String anexaMarcaDagua(String PID, String nomeMarcaDagua) throws br.gov.obletor.bsb.sisgd.framework.cm.ConectorException {
        // No server call: a new Ticket builds the link for the watermarked image of this PID.
        String link = null;
        Ticket ticket = new Ticket();
        link = ticket.getLinkMarcaDagua(PID, nomeMarcaDagua);
        return link;
    }

    /**
     * Descricao: Retorna link da concatenacao das imagens frente e verso
     * @param PIDfrente
     * @param PIDverso
     */
    public String concatenaImagens(String PIDfrente, String PIDverso) throws br.gov.obletor.bsb.sisgd.framework.cm.ConectorException {
        // No server call: a new Ticket builds the link that joins the front and back images.
        String link = null;
        Ticket ticket = new Ticket();
        link = ticket.getLinkConcatenaImagens(PIDfrente, PIDverso);
        return link;
    }

    /**
     * Descricao: Anota texto em imagem
     * @param PID
     * @param texto
     */
    public String anotaEmImagem(String PID, String texto) throws br.gov.obletor.bsb.sisgd.framework.cm.ConectorException {
        // No server call: a new Ticket builds the link for the image annotated with the given
        // text.
        String link = null;
        Ticket ticket = new Ticket();
        link = ticket.getLinkAnotaEmImagem(PID, texto);
        return link;
    }

    /**
     * Descricao: Retorna link do arquivo convertido para o mimetype informado
     * @param link
     * @param mimetype
     */
    public String converteArquivo(String link, String mimetype) throws br.gov.obletor.bsb.sisgd.framework.cm.ConectorException {
        // No server call: a new Ticket builds the link to the given file converted to the
        // requested mime type.
        String linkNovo = null;
        Ticket ticket = new Ticket();
        linkNovo = ticket.getLinkConverteImagem(link, mimetype);
        return linkNovo;
    }

    /**
     * Descricao: retornar Tipo de Documento
     * @param  PID ID do PID
     * @param  indexClass nome do indice de pesquisa
     * @throws ConectorException
     */
    public String getMineType(String PID, String indexClass) throws br.gov.obletor.bsb.sisgd.framework.cm.ConectorException {

        SystemLog.debug(idThread + "ConectorLocalODWEK - getMineType# ");

        String result = null;

        try {
            if (PID == null || PID.trim().length() <= 0) {

                SystemLog.debug("##### E R R O: ItemID nulo ou vazio.");
                throw new ConectorException("ItemID nulo ou vazio");
            }
            if (indexClass == null || indexClass.trim().length() <= 0) {
                SystemLog.debug("##### E R R O: ItemID nulo ou vazio.");
                throw new ConectorException("ItemID nulo ou vazio");
            }

            ODFolder odFolder = srvr.openFolder(indexClass);

            ODHit odHit = odFolder.recreateHit(PID);

            result = odHit.getMimeType();

        } catch (Exception e) {
            SystemLog.debug("##### E R R O: " + e.getMessage());
            throw new ConectorException(e.getMessage());
        }

        return result;
    }

    /**
     * Descricao: retornar Objeto
     * @param  PID ID do PID
     * @param  indexClass nome do indice de pesquisa
     * @throws ConectorException
     */
    public Documento getDocumento(String PID, String indexClass) throws br.gov.obletor.bsb.sisgd.framework.cm.ConectorException {

        SystemLog.debug(idThread + "ConectorLocalODWEK - getDocumento - INICIO");

        try {
            if (PID == null || PID.trim().length() <= 0) {
                SystemLog.debug("##### E R R O: ItemID nulo ou vazio.");
                throw new ConectorException("ItemID nulo ou vazio");
            }

            if (indexClass == null || indexClass.trim().length() <= 0) {
                SystemLog.debug("##### E R R O: ItemID nulo ou vazio.");
                throw new ConectorException("ItemID nulo ou vazio");
            }

            SystemLog.debug(idThread + "ConectorLocalODWEK - getDocumento - folder: " + indexClass);
            SystemLog.debug(idThread + "ConectorLocalODWEK - getDocumento - PID: " + PID);

            Documento result = new Documento();

            ODFolder odFolder = srvr.openFolder(indexClass);

            ODHit odHit = odFolder.recreateHit(PID);

            SystemLog.debug(idThread + "ConectorLocalODWEK - getDocumento - ODHit ok");

            result.setStream(odHit.getDocument());
            result.setTipoDocumento(odHit.getMimeType());

            SystemLog.debug(idThread + "ConectorLocalODWEK - getDocumento - MimeType: " + odHit.getMimeType());

            return result;

        } catch (Exception e) {
            SystemLog.debug("##### E R R O: " + e.getMessage());
            throw new ConectorException(e.getMessage());
        }
    }

    /**
     * Descricao: retornar Lote de Objetos
     * @param  indexPesquisa Indice de Pesquisa
     * @param  indexClass nome do indice de pesquisa
     * @throws ConectorException
     */
    public List getLoteDocumento(IndicePesquisa indexPesquisa, String indexClass) throws br.gov.obletor.bsb.sisgd.framework.cm.ConectorException {

        SystemLog.debug(idThread + "ConectorLocalODWEK - getLoteDocumento - INICIO");

        ByteArrayOutputStream imageBuffer = null;
        Documento docAtual = null;

        ArrayList<ODHit> listaODHit = new ArrayList<ODHit>();

        // A null index or a null field array throws NullPointerException here, outside the try.
        Campo[] campos = indexPesquisa.getCampos();

        for (int i = 0; i < campos.length; i++) {
            // retornaODHit gives null when a field finds nothing, and that field is left out, so
            // the zero-items error below comes when no field finds a document. These calls run
            // outside the try, so their ConectorException reaches the caller without the logging
            // below.
            ODHit odHit = retornaODHit(campos[i], indexPesquisa.getNome());
            if (odHit != null)
                listaODHit.add(odHit);
        }

        SystemLog.debug(idThread + "ConectorLocalODWEK - getLoteDocumento - Quantidade de arquivos retornados: " + listaODHit.size());

        String extensao = "";
        List imagens = new ArrayList();

        try {

            if (listaODHit.size() != 0) {
                ODFolder odFolder = srvr.openFolder(indexClass);

                for (int i = 0; i < listaODHit.size(); i++) {
                    // The item is built only to get the hit's document id as its PID; its other
                    // fields are not used.
                    ItemRecurso item = this.preencheItemRecurso(listaODHit.get(i), odFolder);

                    // Each document costs a second recreateHit, this time in the indexClass
                    // folder, which also supplies the mime type checked below.
                    docAtual = getDocumento(item.getPID(), indexClass);

                    extensao = FileMineType.getExtension(docAtual.getTipoDocumento());

                    SystemLog.debug(idThread + "ConectorLocalODWEK - getLoteDocumento - extensao: " + extensao);

                    if (extensao.equalsIgnoreCase("tif")) {
                        SystemLog.debug(idThread + "ConectorLocalODWEK - getLoteDocumento - convertendo TIF.");

                        // A new buffer is created for each TIF, and the converted bytes replace
                        // the document's stream and mime type so that every entry in the list
                        // holds JPEG data.
                        imageBuffer = new ByteArrayOutputStream();
                        ImageUtil.toJPG(docAtual.getInputStream(), imageBuffer, 60);

                        docAtual.setStream(imageBuffer.toByteArray());
                        docAtual.setTipoDocumento(FileMineType.FILE_MINE_TYPE_JPEG);
                    } else if (!extensao.equalsIgnoreCase("jpg")) {
                        SystemLog.debug("##### E R R O: A pesquisa em lote so e permitida para arquivos do tipo JPG. Extensao: " + extensao);
                        throw new ConectorException("A pesquisa em lote so e permitida para arquivos do tipo JPG. Extensao: " + extensao);
                    }

                    // Documents with the jpg extension are added unchanged.
                    imagens.add(new Imagem(docAtual.getStream()));
                }
            } else {
                SystemLog.debug("##### E R R O: Total de itens e igual a 0");
                throw new ConectorException("Total de itens e igual a 0");
            }
        } catch (Exception e) {
            SystemLog.debug("##### E R R O: " + e.getMessage());
            e.printStackTrace();
            throw new ConectorException(e.getMessage());
        } finally {
            try {
                if (imageBuffer != null) {
                    imageBuffer.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        SystemLog.debug(idThread + "ConectorLocalODWEK - getLoteDocumento - Quantidade de arquivos retornados: " + imagens.size());

        return imagens;
    }

    /**
     * Descricao: retornar Lote de Objetos compactado em ZIP
     * @param  itens nome do arquivo mapeado para ItemType e PID
     * @throws ConectorException
     */
    public Documento getLoteDocumento(HashMap<String, String[]> itens) throws br.gov.obletor.bsb.sisgd.framework.cm.ConectorException {

        SystemLog.debug(idThread + "ConectorLocal - getLoteDocumento - INICIO");

        Documento result = new Documento();

        HashMap<String, byte[]> imagens = new HashMap<String, byte[]>();

        Set<String> keys = itens.keySet();
        for (String key : keys) {
            String[] valor = itens.get(key);

            Documento doc = getDocumento(valor[1], valor[0]);

            SystemLog.debug(idThread + "ConectorLocal - getLoteDocumento - nome arquivo: " + key + " | ItemType: " + valor[0] + " | PID: " + valor[1]);

            imagens.put(key, doc.getStream());
        }

        result.setStream(ImageUtil.concatenaImagemZIP(imagens));
        result.setTipoDocumento(FileMineType.FILE_MINE_TYPE_ZIP);

        return result;
    }

    public String gravarNovoDocumento(IndicePesquisa indexPesquisa, byte[] arquivo, String mimeType) throws br.gov.obletor.bsb.sisgd.framework.cm.ConectorException {
        return null;
    }

    public ItemRecurso localizarRecurso(String PID) throws br.gov.obletor.bsb.sisgd.framework.cm.ConectorException {
        return null;
    }

    public String getMineType(String PID) throws br.gov.obletor.bsb.sisgd.framework.cm.ConectorException {
        return null;
    }

    public String[] listaServidores() throws br.gov.obletor.bsb.sisgd.framework.cm.ConectorException {
        return null;
    }

    public void apagarDocumento(String PID) {
    }

    public byte[] retornaAnotacao(String PID) {
        return null;
    }

    public void gravaAnotacao(String PID, byte[] arq) {
    }

    public void apagarAnotacao(String PID) {
    }

    public String reindexarDocumento(String ItemID, IndicePesquisa indicePesquisa) {
        return null;
    }

    public void prefetch(String ItemID) {
    }

    public ItemRecurso localizarVersaoRecurso(String PID, String versao) {
        return null;
    }

    public void gravarNovaVersaoDocumento(String PID, byte[] arquivo, String mimeType) {
    }

    public ColecaoItemRecurso recuperarConteudoPasta(String ItemID) {
        return null;
    }

    public String criaPasta(IndicePesquisa indexPesquisa) {
        return null;
    }

    public void adicionaEmPasta(String ItemID, String DestinoID) {
    }

    public void removeDePasta(String ItemID, String FolderID) {
    }

    public ColecaoItemRecurso retornaPastasRelacionadosComDocumento(String ItemID) {
        return null;
    }

    public void setPermissao(short permissao) {

    }

    public void setIpUsuarioFinal(String ipUsuarioFinal) {

    }

    public void setUsuarioFinal(String usuarioFinal) {

    }
}
