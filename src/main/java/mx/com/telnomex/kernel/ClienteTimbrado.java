/*
 * Wraps a caller-supplied XML string in a SOAP timbrarCFDI request, sends it to an endpoint picked
 * from the timbrado.ambiente property, and turns the reply into a BRespuestaTimbrado.
 * setParametros must be called before enviarPeticionTimbrado, which reads the properties without
 * checks. enviarPeticionTimbrado stores the raw reply and the serialized request in fields that
 * parseResponse, guardarMensajesSOAP and the getters then read, so those strings exist only after
 * a non-null reply.
 */
package mx.com.telnomex.kernel;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import mx.com.telnomex.kernel.bean.BRespuestaTimbrado;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

class ClienteTimbrado {

    /**
     * Sent as the text content of documentoXML, so serialization escapes its markup instead of
     * embedding it as child elements.
     */
    private final String strXML;
    private Properties parametros;
    private static final String hostURLDEV = "http://dev-host.example/service/timbrarCFDI.php?wsdl";
    private static final String hostURLDEV2 = "http://dev2-host.example:8301/dev/service/timbrarCFDI.php?wsdl";
    private static final String hostURLTEST = "http://test-host.example/service/timbrarCFDI.php?wsdl";
    private static final String hostURL = "https://pac-host.example/service/timbrarCFDI.php?wsdl";
    private static final String hostURL2 = "http://alt-host.example/service/timbrarCFDI.php?wsdl";
    /**
     * Both stay null when the send returns null, because they are assigned only in the non-null
     * branch.
     */
    private String strSOAPResponse;
    private String strSOAPRequest;

    public ClienteTimbrado(String strXML) {
        this.strXML = strXML;
    }

    void setParametros(Properties par) {
        parametros = par;
    }

    BRespuestaTimbrado enviarPeticionTimbrado() throws Exception {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();

        dbf.setNamespaceAware(true);
        DocumentBuilder documentBuilder = dbf.newDocumentBuilder();

        Document peticion = documentBuilder.newDocument();
        Element timbrarCFDI = peticion.createElementNS("http://test-host.example/service/", "tns:timbrarCFDI");

        Element suscriptorRFC = peticion.createElement("suscriptorRFC");
        suscriptorRFC.setTextContent(parametros.getProperty("timbrado.suscriptorRFC"));

        Element agenteTI = peticion.createElement("agenteTI");
        // Unlike suscriptorRFC, this one falls back to a default value when the property is
        // absent.
        agenteTI.setTextContent(parametros.getProperty("timbrado.agenteTI", "AGENTE_TI_PLACEHOLDER"));

        Element documentoXML = peticion.createElement("documentoXML");
        documentoXML.setTextContent(strXML);

        timbrarCFDI.appendChild(suscriptorRFC);
        timbrarCFDI.appendChild(agenteTI);
        timbrarCFDI.appendChild(documentoXML);

        peticion.appendChild(timbrarCFDI);

        // Any ambiente other than PRUEBAS or PRODUCCION, compared case-insensitively, keeps the
        // development endpoint; "produccion" selects production. A missing property throws
        // NullPointerException, since equalsIgnoreCase is called on the returned value.
        String swURL = hostURLDEV;
        if (parametros.getProperty("timbrado.ambiente").equalsIgnoreCase("PRUEBAS")) {
            swURL = hostURLTEST;
        }
        if (parametros.getProperty("timbrado.ambiente").equalsIgnoreCase("PRODUCCION")) {
            swURL = hostURL;
        }

        SimpleGenericHTTPSoapClient soapClient = new SimpleGenericHTTPSoapClient(swURL);
        String sendSOAPMessage = soapClient.sendSOAPMessage(peticion);

        BRespuestaTimbrado respuesta;
        // A null reply is reported as result code 0 without parsing or storing anything.
        if (sendSOAPMessage == null) {
            respuesta = new BRespuestaTimbrado();
            respuesta.setCodigoResultado(0);
            respuesta.setCodigoDescripcion("Error al enviar petición");
        } else {
            // A trailing "null" would be extra text after the root element and break parsing.
            // Only that one is cut, so the word inside the body stays.
            if (sendSOAPMessage.endsWith("null")) {
                // For example, "...</soap:Envelope>null" loses its last four characters.
                sendSOAPMessage = sendSOAPMessage.substring(0, sendSOAPMessage.length() - 4);
            } 
            strSOAPResponse = sendSOAPMessage;

            // The request is serialized before parseResponse runs because its error path writes
            // strSOAPRequest to disk.
            TransformerFactory tFactory = TransformerFactory.newInstance();
            Transformer transformer = tFactory.newTransformer();
            DOMSource source = new DOMSource(peticion);
            StringWriter sw = new StringWriter();
            StreamResult result = new StreamResult(sw);
            transformer.transform(source, result);
            strSOAPRequest = sw.toString();
            respuesta = parseResponse();

        }

        return respuesta;
    }

    private BRespuestaTimbrado parseResponse() throws Exception {
        BRespuestaTimbrado response = new BRespuestaTimbrado();
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // A reply that carries a DOCTYPE fails to parse and goes to the catch block. This
            // factory is not namespace-aware, so the tag lookups below match only unprefixed
            // element names.
            dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            Document resultado
                    = dbf.newDocumentBuilder().parse(new InputSource(new StringReader(strSOAPResponse)));

            // A missing element makes item(0) return null, and the resulting NullPointerException
            // is caught below, as is a NumberFormatException from non-numeric text.
            int codigoResultado = Integer.parseInt(resultado.getElementsByTagName("codigoResultado").item(0).
                    getTextContent());

            String codigoDescripcion = resultado.getElementsByTagName("codigoDescripcion").item(0).
                    getTextContent();

            String documentoTimbrado = resultado.getElementsByTagName("documentoTimbrado").item(0).
                    getTextContent();

            response.setCodigoResultado(codigoResultado);
            response.setCodigoDescripcion(codigoDescripcion);
            response.setDocumentoTimbrado(documentoTimbrado);
        } catch (Exception ex) {
            String err = "Error leyendo resultado de timbrar.\n" + ex.getMessage();

            response.setCodigoResultado(0);
            response.setCodigoDescripcion(err);

            guardarMensajesSOAP();

            throw ex;
        }

        return response;
    }

    /**
     * Writes request.xml and response.xml to the working directory, overwriting earlier copies,
     * using the platform default charset. If writing the request fails, the finally block closes
     * that stream and the response file is not written.
     */
    private void guardarMensajesSOAP() {
        FileOutputStream salida = null;
        try {
            salida = new FileOutputStream("request.xml");
            salida.write(strSOAPRequest.getBytes());
            salida.close();
            salida = new FileOutputStream("response.xml");
            salida.write(strSOAPResponse.getBytes());
            salida.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            if (salida != null) {
                try {
                    salida.close();
                } catch (IOException ex) {
                    ex.printStackTrace();

                }
            }
        }
    }

    public String getStrSOAPResponse() {
        return strSOAPResponse;
    }

    public String getStrSOAPRequest() {
        return strSOAPRequest;
    }

}
