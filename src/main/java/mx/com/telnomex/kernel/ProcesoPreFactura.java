package mx.com.telnomex.kernel;

import java.util.logging.Level;

import mx.com.telnomex.kernel.bean.BeanCFDI;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Clase que permite procesar de forma separada y en hilos de ejecución diferentes 
 * varios documentos CFDI por procesar.
 *
 */

class ProcesoPreFactura extends Thread {
	
	private final TelnoMexManager listener;
	private BeanCFDI request;
	private String carpetaXSLT;
	private static final Logger log = LogManager.getLogger();
	private String Log4JProperties;
	private InterfaceManejadorRespuesta manejador;

	/**
	 * Same lifecycle as ProcesoFacturador. The request, the handler and the stylesheet folder must
	 * be set before start(), and run always ends by deregistering the request.
	 */
	public ProcesoPreFactura(TelnoMexManager manager) {
		listener = manager;
	}
	
	
        /**
	 * Establece un valor al objeto de tipo BeanCFDI para
         * su posterior manejo en el bloque synchronized
	 * @param beanCFDI 
	 */
        void setRequest(BeanCFDI beanCFDI) {
        	request = beanCFDI;
    	}

    	/**
    	 * An interruption is logged and swallowed, so the interrupt flag stays cleared.
    	 */
    	private void dormir(int tiempo){
		try {
	    		sleep(tiempo);
			} catch (InterruptedException ex) {
	    				java.util.logging.Logger.getLogger(ProcesoPreFactura.class.getName()).log(Level.SEVERE, null, ex);
				}
    	}
	
	
        /**
         * Método override del Thread <b>run()</b> que procesa el documento
         * y al terminar lo desregistra del manager dentro de un bloque
         * <b>synchronized</b>.
         */
	@Override
	public void run() {
		try {
        	try {
			    dormir(10);    
			    listener.setEstatus("Procesando documento " + request.getBeanComprobante().getSerie() + " " + request.getBeanComprobante().getFolio() );       
			    request.setLog("");
			    Validador validador = new Validador();
			    boolean errorAlFacturar = false;
			    String version = request.getBeanComprobante().getVersion();	
			    DOMXML domXML = null;			
			
			    // Only validation and DOM creation happen here. There is no original string, no
			    // seal and no stamping.
			    if ( validador.validaRequest(request) ) {
			        domXML = new DOMXML(request);
				domXML.setCarpetaXSLT(this.carpetaXSLT);
				if ( !domXML.creaDOM(version) ) {
					String mensaje = "Se presento un error al crear el objeto DOM de la empresa " + request.getEmpresa().getEmisor().getNombre() +" documento " + request.getBeanComprobante().getSerie() +" "+ request.getBeanComprobante().getFolio() + " : " + domXML.getError();
					request.setLog(mensaje);
					if ( log != null ) {
						log.error(mensaje);
					}
					errorAlFacturar = true;
				}
				if (!errorAlFacturar ){					
					request.setComprobante(domXML.getComprobante());
					// A prefactura value of exactly 1 goes to manejarPreFacturaExito. Any other
					// value is handled as a normal success.
					if(request.getBeanComprobante().getPrefactura() == 1){
                                        manejador.manejarPreFacturaExito(request);
					}
					else {
						manejador.manejarExitosamente(request);
					}
                                }
				else {
					manejador.manejarSinExito(request);
				}
			    }
			    else {
				// An invalid request reaches no handler; only its log is set.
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
		// Threads waiting on this BeanCFDI are released once it has been deregistered.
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
		return carpetaXSLT;
	}
	
	
        /**
         * Establece la ruta en donde se obtienen las hojas de estilo
         * @param carpeta
         */
        public void setCarpetaXSLT(String carpeta) {
		this.carpetaXSLT = carpeta;
	}
	
	void setLog4JProperties(String Log4) {
		Log4JProperties = Log4;
	}
	
	void setManejadorDeEventos(InterfaceManejadorRespuesta manejadorDeEventos) {
		manejador = manejadorDeEventos;
	}	
}
