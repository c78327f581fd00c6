/*
 * Runs one CFDI document through validation, DOM construction, original string, digital seal and
 * stamping on its own thread. The caller sets the request, XSLT folder, response handler and
 * license handler before start(), because run() reads them directly. Each stage sets a shared
 * error flag that makes the later stages skip, and messages are written to the request's log.
 * Stamping uses a Send client and retries while the result code stays "0"; on code "100" the stamp
 * attributes are copied into the request. Finally the handler gets the outcome and the request is
 * deregistered from the manager, with notifyAll under the request's monitor.
 */
package mx.com.telnomex.kernel;

import java.io.ByteArrayInputStream;
import java.util.logging.Level;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerConfigurationException;

import mx.com.telnomex.kernel.bean.BRespuestaTimbrado;
import mx.com.telnomex.kernel.bean.BeanCFDI;
import mx.com.cytavia.telnomex.Send;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.io.IOUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Clase que permite procesar de forma separada y en hilos de ejecución diferentes 
 * varios documentos CFDI por procesar.
 *
 */

class ProcesoFacturador extends Thread {
	
	/**
	 * Manager from the constructor; it receives the status text at the start and the
	 * deregistration at the end of run().
	 */
	private final TelnoMexManager listener;
	/**
	 * Document being processed and also the monitor used for notifyAll; procesaDocumentoTimbrado
	 * returns this same object after filling its stamp fields.
	 */
	private BeanCFDI request;
	private String carpetaXSLT;
	private static Logger log = LogManager.getLogger();
	private String Log4JProperties;
	/**
	 * Gets the final outcome, but only when validation passes; it must be set before start() or
	 * the call at the end of processing throws and is logged as a fatal kernel error.
	 */
	private InterfaceManejadorRespuesta manejador;
        /**
         * Handed to the Send client before stamping.
         */
        private InterfaceLicencia manejadorlicencia;

	public ProcesoFacturador(TelnoMexManager manager) {
		listener = manager;
	}
	
	
        /**
	 * Establece un valor al objeto de tipo BeanCFDI para
         * su posterior manejo en el bloque synchronized
	 * @param beanCFDI 
	 */
        void setRequest(BeanCFDI beanCFDI) {
        	// Must be called before start(), since run() dereferences the request on its first
        	// lines.
        	request = beanCFDI;
    	}

    	/**
    	 * Pauses for the given number of milliseconds; an interruption is logged through
    	 * java.util.logging and swallowed, so processing goes on and the interrupt status stays
    	 * cleared.
    	 */
    	private void dormir(int tiempo){
		try {
	    		sleep(tiempo);
			} catch (InterruptedException ex) {
	    				java.util.logging.Logger.getLogger(ProcesoFacturador.class.getName()).log(Level.SEVERE, null, ex);
				}
    	}
	
	
        /**
         * Método override del Thread <b>run()</b> que procesa el documento
         * y al terminar lo desregistra del manager dentro de un bloque
         * <b>synchronized</b>.
         */
	@Override
	public void run() {
		// Outer try so the request is still deregistered and waiters are woken even if the inner
		// catch or the log line after it throws.
		try {
        	try {
			    dormir(10);    
			    listener.setEstatus("Procesando documento " + request.getBeanComprobante().getSerie() + " " + request.getBeanComprobante().getFolio() );       
			    // Clears the log first because the validator appends its message to whatever
			    // getLog returns.
			    request.setLog("");
			    Validador validador = new Validador();
			    // Once true, every later stage is skipped and the handler receives
			    // manejarSinExito.
			    boolean errorAlFacturar = false;
			    String version = request.getBeanComprobante().getVersion();	
			    DOMXML domXML = null;			
			
			    // An invalid document gets no handler call at all; it only gets a log message and
			    // is then deregistered like any other.
			    if ( validador.validaRequest(request) ) {
			        domXML = new DOMXML(request);
				domXML.setCarpetaXSLT(this.carpetaXSLT);
                                log.info("carpetaXSLT: " + carpetaXSLT);
				// A false result counts as failure, and domXML.getError supplies the reason.
				if ( !domXML.creaDOM(version) ) {
					String mensaje = "Se presento un error al crear el objeto DOM de la empresa " + request.getEmpresa().getEmisor().getNombre() +" documento " + request.getBeanComprobante().getSerie() +" "+ request.getBeanComprobante().getFolio() + " : " + domXML.getError();
					request.setLog(mensaje);
					if ( log != null ) {
						log.error(mensaje);
					}
					errorAlFacturar = true;
				}

				if ( !errorAlFacturar ) {
					try {
                                                   // Only thrown exceptions are checked here. A
                                                   // TransformerConfigurationException also stores a
                                                   // response with code "0", while any other exception
                                                   // only writes the log.
                                                   domXML.obtenerCadenaOriginal(version);
                                            }catch (TransformerConfigurationException cex) {
				       errorAlFacturar = true;
					String mensaje = "Se presento un error al crear la cadena , se almacena para reprocesamiento, Error conexion, no se pudo consultar los xslt el sat "+ cex.getMessage();
					request.setLog(mensaje);
					BRespuestaTimbrado errorAlTimbrar = new BRespuestaTimbrado();
					errorAlTimbrar.setCodigoDescripcion(mensaje);
					errorAlTimbrar.setCodigoResultado("0");
					request.setRespuestaTimbrado(errorAlTimbrar);
					if ( log != null ) {
						log.error(mensaje, cex);
					}
			                }catch (Exception e) {
					errorAlFacturar = true;
					String mensaje = "Se presento un error al crear la cadena original de la empresa " + request.getEmpresa().getEmisor().getNombre() + " documento " + request.getBeanComprobante().getSerie() + " " + request.getBeanComprobante().getFolio()  + " : " + e.getMessage();
					request.setLog(mensaje);
					if ( log != null ) {
						log.error(mensaje, e);
					}
				    }
				}
				if ( !errorAlFacturar ) {
					try {
						// Runs only if the original string was built, since the seal depends on
						// it.
						domXML.obtenerSelloDigital(version);
					} catch ( Exception e ) {
						errorAlFacturar = true;
						String mensaje = "Se presento un error al crear el sello digital del emisor de la empresa " + request.getEmpresa().getEmisor().getNombre() +" documento " + request.getBeanComprobante().getSerie() +" "+ request.getBeanComprobante().getFolio()   +" : " + e.getMessage();
						request.setLog(mensaje);
						if ( log != null ) {
							log.error(mensaje, e);
						}
					}
				}
				if ( !errorAlFacturar ) {
					String strXML;
					try {
						// If serialization fails, strXML becomes the empty string, and that empty
						// string is what the loop below sends.
						strXML = domXML.strXML();
						log.info("XML: "+strXML);
					} catch ( Exception e ) {
                                                e.printStackTrace();
						strXML = "";
						if ( log != null ) {
							log.error("No se pudo obtener el documento a timbrar en base 64: " + e.getMessage(), e);
						}
					}
                                      //timbrado con soap
                                        log.info("Inicia proceso TIMBRADO CFDI " + request.getBeanComprobante().getSerie() + " " + request.getBeanComprobante().getFolio());
					log.info("se inicia envio!"); 
                                        // respuesta stays "0" until a result code is read, and "0"
                                        // is the value that keeps the retry loop going.
                                        int intentos = 0;
                                        String respuesta = "0";
					// The client is configured once outside the loop; only the company properties
					// are reapplied on each attempt.
					Send envio = new Send();
                                        envio.setNumEstacion(request.getBeanComprobante().getNumEstacion());
					envio.setCre(request.getBeanComprobante().getCre());
					envio.setVersion(version);
					envio.setRfc(request.getEmpresa().getEmisor().getRfc());
                                        envio.setmanejadorLicencia(this.manejadorlicencia);
                                        // Each pass is one attempt and increments the counter
                                        // before anything else.
                                        do{
                                        intentos++;      
					try {
						envio.setParametros(request.getEmpresa().getPropiedades());
						BRespuestaTimbrado resultadoTimbrado = envio.sendRequestBill(strXML);						
                                                if (resultadoTimbrado != null){
                                                  if (resultadoTimbrado.getCodigoResultado() != null ) {
                                                      respuesta = resultadoTimbrado.getCodigoResultado();
                                                    // On code "307" a recovery request is sent with the
                                                    // same XML, and its result replaces the first one
                                                    // only when it returns "100".
                                                    if(respuesta.equals("307")){
                                                      BRespuestaTimbrado resultadoRecuperacion = envio.sendRequestBillRecovery(strXML);
                                                      String respuestaRecuperacion = resultadoRecuperacion.getCodigoResultado();
                                                      if(respuestaRecuperacion.equals("100")){
                                                       //recuperacion correcta
                                                          resultadoTimbrado = resultadoRecuperacion;
                                                          respuesta = respuestaRecuperacion;
                                                        }
                                                    }
                                                        
						// The response and its description are stored before the success check, so
						// failed attempts also leave their code on the request.
						request.setRespuestaTimbrado(resultadoTimbrado);
						request.setLog(resultadoTimbrado.getCodigoDescripcion());
						// Compared after trimming; "100" is the only code treated as success.
						if ( resultadoTimbrado.getCodigoResultado().trim().equals("100") ) {
								// Copies the stamp attributes into the request, then has domXML
								// add the TimbreFiscalDigital using the same XSLT folder and
								// version.
								request = procesaDocumentoTimbrado(resultadoTimbrado, request, version);
								domXML.setTimbreFiscalDigital(request, this.carpetaXSLT, version);
								errorAlFacturar = false;
						}
						else {
								// Overwrites the log entry set just above with a message that
								// includes the code and description.
								procesaDocumentoNoTimbrado(resultadoTimbrado);
								if ( log != null ) {
									log.error("El documento " + request.getBeanComprobante().getSerie() +  " " +request.getBeanComprobante().getFolio() + " de la empresa " + request.getEmpresa().getEmisor().getNombre()  + " no se timbre intento:"+intentos + "Codigo:" + resultadoTimbrado.getCodigoResultado()  + "->" + resultadoTimbrado.getCodigoDescripcion());
									// When the company property "calidad" is "true", the SOAP
									// request and response are logged with line separators and
									// "&#13;" removed, so each fits on one log line.
									if("true".equals(request.getEmpresa().getPropiedades().getProperty("calidad"))){
									log.info("REQUEST:\n" + envio.getStrSOAPRequest().replace(System.getProperty("line.separator"), "").replace("&#13;", ""));
									log.info("RESPONSE:\n" + envio.getStrSOAPResponse().replace(System.getProperty("line.separator"), "").replace("&#13;", ""));
                                                                        }
                                                                }
                                                         // Any code other than "100" ends the loop, because
                                                         // respuesta is no longer "0".
                                                         errorAlFacturar = true;
						}
						// The comprobante is copied from domXML whenever a result code was
						// received, whether or not stamping succeeded.
						request.setComprobante(domXML.getComprobante());
                                             }else{
                                                      // A result without a code stores a code-"0"
                                                      // response. respuesta stays "0", so the loop tries
                                                      // again, for example attempts 1 to 5 when every
                                                      // reply lacks a code.
                                                      String mensaje = "error de conexion, no se puede obtener codigo de timbrado, se almacena para reprocesamiento";
                                                log.error(mensaje);
                                                errorAlFacturar = true;
                                                BRespuestaTimbrado errorAlTimbrar = new BRespuestaTimbrado();
                                                errorAlTimbrar.setCodigoDescripcion(mensaje);
                                                errorAlTimbrar.setCodigoResultado("0");
                                                request.setRespuestaTimbrado(errorAlTimbrar);
                                           }
                                                }else{
                                                    // A null result is handled the same way as a missing
                                                    // code and also leads to a retry.
                                                    String mensaje = "error de conexion, no se puede obtener resultado de timbrado, se almacena para reprocesamiento";
                                                log.error(mensaje);
                                                errorAlFacturar = true;
                                                BRespuestaTimbrado errorAlTimbrar = new BRespuestaTimbrado();
                                                errorAlTimbrar.setCodigoDescripcion(mensaje);
                                                errorAlTimbrar.setCodigoResultado("0");
                                                request.setRespuestaTimbrado(errorAlTimbrar);
                                                }
					}
					catch (Exception e) {
						// The exception does not change respuesta. If it was already "307" when
						// the recovery call threw, the loop ends; if it is still "0", the loop
						// retries.
						errorAlFacturar = true;
						String mensaje = "Se presento un error al enviar peticion de timbrado de la empresa " + request.getEmpresa().getEmisor().getNombre()  + " documento " + request.getBeanComprobante().getSerie() + " " + request.getBeanComprobante().getFolio() + " : " + e.getMessage();
						BRespuestaTimbrado errorAlTimbrar = new BRespuestaTimbrado();
						errorAlTimbrar.setCodigoDescripcion(mensaje);
						errorAlTimbrar.setCodigoResultado("0");
						request.setRespuestaTimbrado(errorAlTimbrar);
						request.setLog(mensaje);
						if ( log != null ) {
								log.error(mensaje, e);
								// The SOAP strings are null-checked here because the exception may
								// occur before any exchange took place.
								if("true".equals(request.getEmpresa().getPropiedades().getProperty("calidad"))){
								if(envio.getStrSOAPRequest() != null)
								log.info("REQUEST:\n" + envio.getStrSOAPRequest().replace(System.getProperty("line.separator"), "").replace("&#13;", ""));
								if(envio.getStrSOAPResponse() != null)
								log.info("RESPONSE:\n" + envio.getStrSOAPResponse().replace(System.getProperty("line.separator"), "").replace("&#13;", ""));
								}
						}
					}
                                        }while( (intentos < 5) && respuesta.equals("0") );	
				}
				log.info("Termina proceso TIMBRADO CFDI " + request.getBeanComprobante().getSerie() + " " + request.getBeanComprobante().getFolio());
				// The flag from the last attempt or stage decides which handler method runs.
				if ( !errorAlFacturar ) {
					manejador.manejarExitosamente(request);
				}
				else {
					manejador.manejarSinExito(request);
				}
			    }
			    else {
				// The validator has already appended the RFC error to the log; setting this
				// message replaces that text.
				String mensaje = "Documento " + request.getBeanComprobante().getSerie() +" "+ request.getBeanComprobante().getFolio()  + " de la empresa " + request.getEmpresa().getEmisor().getNombre()   + " no valido para procesar";
				request.setLog(mensaje);
				if ( log != null ) {
					log.error(mensaje);
				}
			    }
		} catch (Exception e) {	
			if ( log != null ) {
				String mensaje = "Ha ocurrido un error fatal en el Kernel: " + e.getMessage();
				request.setLog(mensaje);
				log.error(mensaje, e);
			}
		}
                log.info("desregistra el proceso " + request.getBeanComprobante().getSerie() + request.getBeanComprobante().getFolio());
		// notifyAll must be called while holding the request's monitor; it wakes any thread
		// waiting on this request once the manager has dropped it.
		synchronized(request) {
                    listener.desRegistrarProceso(request);
                    request.notifyAll();
                }
		} catch (Exception e) {
			synchronized(request) {
                    listener.desRegistrarProceso(request);
                    request.notifyAll();
                }
			log.info("Error en el Proceso Facturador", e);
		}
    	}
	
	
        /**
         * Regresa la ruta en donde se obtienen las hojas de estilo
         * @return String carpetaXSLT 
         */
        public String getCarpetaXSLT() {
		// Returns the folder set by setCarpetaXSLT, or null if it was never set.
		return carpetaXSLT;
	}
	
	
        /**
         * Establece la ruta en donde se obtienen las hojas de estilo
         * @param carpeta
         */
        public void setCarpetaXSLT(String carpeta) {
		// Must be set before start(); run() passes it to DOMXML and to setTimbreFiscalDigital.
		this.carpetaXSLT = carpeta;
	}
	
	
        /**
         * Extrae los datos del TimbreFiscalDigital del documento timbrado
         * y los asigna al BeanCFDI
         * @param resultadoTimbrado
         * @param cfd
         * @param version
         * @return
         * @throws Exception 
         */
        private BeanCFDI  procesaDocumentoTimbrado(BRespuestaTimbrado resultadoTimbrado, BeanCFDI cfd, String version) throws Exception {
		// Decodes the Base64 text, reads the bytes as UTF-8 XML, and parses it.
		String b64	 			= resultadoTimbrado.getDocumentoTimbrado();
                byte[] base64Decode = Base64.decodeBase64(b64.getBytes("ISO-8859-1"));
		String xmlStamped 		= IOUtils.toString(base64Decode,"UTF-8");
		Document docTimbrado 	= loadXMLFromString(xmlStamped);
		
		// Takes the first TimbreFiscalDigital element in the SAT namespace. If there is none, or a
		// needed attribute is missing, a NullPointerException reaches the stamping catch in run().
		Node TimbreFiscalDigital = docTimbrado.getElementsByTagNameNS("http://www.sat.gob.mx/TimbreFiscalDigital", "TimbreFiscalDigital").item(0);
		NamedNodeMap attributes = TimbreFiscalDigital.getAttributes();
		String UUID 			= attributes.getNamedItem("UUID").getTextContent();
		String FechaTimbrado 	= attributes.getNamedItem("FechaTimbrado").getTextContent();
		String noCertificadoSAT,selloSAT,selloCFD,versionTFD;
                // Versions "3.3" and "4.0" use capitalized attribute names plus RfcProvCertif;
                // every other version uses lowercase names and does not set RfcProvCertif.
                if(version.equals("3.3") || version.equals("4.0") ){
                noCertificadoSAT = attributes.getNamedItem("NoCertificadoSAT").getTextContent();
		selloSAT 		= attributes.getNamedItem("SelloSAT").getTextContent();
                selloCFD 		= attributes.getNamedItem("SelloCFD").getTextContent();
		versionTFD 		= attributes.getNamedItem("Version").getTextContent();
                String rfcprovcertif 		= attributes.getNamedItem("RfcProvCertif").getTextContent();
                cfd.setRfcprovcertif(rfcprovcertif);
                }else{
                noCertificadoSAT = attributes.getNamedItem("noCertificadoSAT").getTextContent();
		selloSAT 		= attributes.getNamedItem("selloSAT").getTextContent();
		selloCFD 		= attributes.getNamedItem("selloCFD").getTextContent();
		versionTFD 		= attributes.getNamedItem("version").getTextContent();
                }
		cfd.setUUID(UUID);
		cfd.setFechaTimbrado(FechaTimbrado);
		cfd.setNoCertificadoSAT(noCertificadoSAT);
		cfd.setSelloSAT(selloSAT);
		cfd.setSelloCFD(selloCFD);
		cfd.setVersionTFD(versionTFD);

		// Returns the same object it received, after mutating it.
		return cfd;
	}
	
        /**
         * Convierte el texto a bytes UTF-8 y lo regresa como cadena
         * con la codificacion por defecto
         * @param documentoTimbrado
         * @return
         * @throws Exception 
         */
        private String documentoTimbradoUTF8(String documentoTimbrado) throws Exception {
	     // Encodes as UTF-8, then decodes with the platform default charset; the text comes back
	     // unchanged only when that default is UTF-8.
	     byte[] bytes = documentoTimbrado.getBytes("UTF-8"); 
	     return new String(bytes);
	}
	
        /**
         * Construye un Document a partir de un texto XML en UTF-8
         * @param xml
         * @return
         * @throws Exception 
         */
        private Document loadXMLFromString(String xml) throws Exception
    {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Namespace awareness is required, or getElementsByTagNameNS above would find nothing.
        factory.setNamespaceAware(true);
        // With this feature set, parse throws on any input that contains a DOCTYPE declaration.
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        DocumentBuilder builder = factory.newDocumentBuilder();
        return builder.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
    }
	
    /**
     * Writes the failure code and description of a non-"100" result into the request's log.
     */
    private void procesaDocumentoNoTimbrado(BRespuestaTimbrado resultadoTimbrado) {
		String mensaje = "El documento " + request.getBeanComprobante().getSerie() +" "+ request.getBeanComprobante().getFolio()  + " no pudo timbrarse. El error devuelto es: " + resultadoTimbrado.getCodigoResultado() + "->" + resultadoTimbrado.getCodigoDescripcion();
		request.setLog(mensaje);
	}
	
	void setLog4JProperties(String Log4) {
		Log4JProperties = Log4;
	}
	
	/**
	 * Must be set before start() whenever validation can pass.
	 */
	void setManejadorDeEventos(InterfaceManejadorRespuesta manejadorDeEventos) {
		manejador = manejadorDeEventos;
	}
        
        /**
         * Must be set before start(); run() passes it to the Send client.
         */
        void setManejadorLicencia(InterfaceLicencia manejadorLicencia) {
		this.manejadorlicencia = manejadorLicencia;
	}
}
