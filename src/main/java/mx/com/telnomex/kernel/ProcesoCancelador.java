/*
 * Runs one CFDI cancellation on its own thread. After a short pause it checks the UUID format,
 * then has NewCancel sign the request, send it and validate the reply. Each failure logs a message
 * and stores it in the request log and in a BRespuestaTimbrado, and the run ends in
 * manejarSinExito. A full success parses the acuse and passes it to manejarCancelacion. The
 * manager supplies the request and handler through the setters before start, and the thread
 * finishes by deregistering the request with TelnoMexManager and waking any thread waiting on that
 * request object.
 */
package mx.com.telnomex.kernel;

import java.util.logging.Level;
import java.util.regex.Pattern;

import mx.com.telnomex.kernel.bean.BRespuestaTimbrado;
import mx.com.telnomex.kernel.bean.BeanCFDI;
import mx.com.cytavia.telnomex.NewCancel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Document;

/**
 * Cada uno de estos hilos sirve para procesar una cancelacion, en la que se
 * especifica por otroa peticion un CFDI a cancelar
 *
 */
class ProcesoCancelador extends Thread {

    /**
     * Manager that receives status messages and the final deregistration that frees a concurrency
     * slot.
     */
    private TelnoMexManager listener;
    private BeanCFDI request;
    private String Log4JProperties;
    private InterfaceManejadorRespuesta manejador;
    private static Logger log = LogManager.getLogger();
    private Document doc;

    @Override
    public void run() {
        try {
            String mensaje = "";
            // Pauses 10 ms before touching the request; an interruption is only logged and the run
            // continues.
            dormir(10);
            listener.setEstatus("Procesando cancelacion " + request.getBeanComprobante().getSerie() + " " + request.getBeanComprobante().getFolio());
            // Clears the log so that what is later read back from it in the success path comes
            // from this run's handler only.
            request.setLog("");
            // Set by a failing step; sending, validation and acuse handling each run only while it
            // is still false.
            boolean errorAlCancelar = false;

            //Valida que se cumpla el patrón del uuid recibido en el getUUID
            if (!Pattern.matches("^[a-fA-F0-9]{8}-[a-fA-F0-9]{4}-[a-fA-F0-9]{4}-[a-fA-F0-9]{4}-[a-fA-F0-9]{12}$", request.getUUID())) {

                mensaje = "El documento de la empresa " + request.getBeanComprobante().getSerie() + " " + request.getBeanComprobante().getFolio() + " de la empresa " + request.getEmpresa().getEmisor().getNombre() + " no tiene un UUID valido: " + request.getUUID();
                if (log != null) {
                    log.error(mensaje);
                }
                listener.setEstatus(mensaje);
                request.setLog(mensaje);
                BRespuestaTimbrado respuestaTimbrado = new BRespuestaTimbrado();
                // Result code "0" marks failures before the request reached the PAC; the steps
                // after sending use "-1" instead.
                respuestaTimbrado.setCodigoResultado("0");
                respuestaTimbrado.setCodigoDescripcion(mensaje);
                request.setRespuestaTimbrado(respuestaTimbrado);
                errorAlCancelar = true;

            }

            NewCancel nc = new NewCancel();
            // The later calls on nc run in the order sign, send, validate, parse, and each one is
            // reached only when the steps before it did not fail.
            nc.NewCancel(request, doc);

            try {
                nc.firmarXML();
            } catch (Exception e) {
                mensaje = "Error al crear firma de la peticion de cancelacion de la empresa " + request.getEmpresa().getEmisor().getNombre() + " documento " + request.getBeanComprobante().getSerie() + " " + request.getBeanComprobante().getFolio() + " : " + e.getMessage();
                if (log != null) {
                    log.error(mensaje, e);
                }
                listener.setEstatus(mensaje);
                request.setLog(mensaje);
                BRespuestaTimbrado respuestaTimbrado = new BRespuestaTimbrado();
                respuestaTimbrado.setCodigoResultado("0");
                respuestaTimbrado.setCodigoDescripcion(mensaje);
                request.setRespuestaTimbrado(respuestaTimbrado);
                errorAlCancelar = true;
            }
            if (!errorAlCancelar) {
                try {
                    nc.enviarPeticionCancelacion();
                } catch (Exception e) {
                    mensaje = "Error al enviar peticion de cancelacion al PAC de la empresa " + request.getEmpresa().getEmisor().getNombre() + " documento " + request.getBeanComprobante().getSerie() + " " + request.getBeanComprobante().getFolio() + " : " + e.getMessage();
                    if (log != null) {
                        log.error(mensaje, e);
                    }
                    listener.setEstatus(mensaje);
                    request.setLog(mensaje);
                    BRespuestaTimbrado respuestaTimbrado = new BRespuestaTimbrado();
                    respuestaTimbrado.setCodigoResultado("0");
                    respuestaTimbrado.setCodigoDescripcion(mensaje);
                    request.setRespuestaTimbrado(respuestaTimbrado);
                    errorAlCancelar = true;
                }
            }

            if (!errorAlCancelar) {
                try {
                    nc.validarRespuestaCancelacion();
                } catch (Exception e) {
                    mensaje = "Se presento un error al validar la respuesta de cancelacion de la empresa " + request.getEmpresa().getEmisor().getNombre() + " documento " + request.getBeanComprobante().getSerie() + " " + request.getBeanComprobante().getFolio() + " : " + e.getMessage();
                    if (log != null) {
                        log.error(mensaje, e);
                    }
                    listener.setEstatus(mensaje);
                    request.setLog(mensaje);
                    BRespuestaTimbrado respuestaTimbrado = new BRespuestaTimbrado();
                    // "-1" records that the request was sent but its reply could not be validated.
                    respuestaTimbrado.setCodigoResultado("-1");
                    respuestaTimbrado.setCodigoDescripcion(mensaje);
                    request.setRespuestaTimbrado(respuestaTimbrado);
                    errorAlCancelar = true;
                }
            }
            if (!errorAlCancelar) {
                try {
                    // Parses NewCancel's reply into a JDOM document, which becomes the acuse
                    // handed to the handler.
                    org.jdom.Document Acuse = nc.parseStringToDocument();
                    this.manejador.manejarCancelacion(request, Acuse);

                    // Takes whatever log the handler left, so the final setLog keeps it instead of
                    // an empty message.
                    mensaje = request.getLog();

                } catch (Exception e) {
                    // If parsing or handling the acuse throws, the request ends as a failure after
                    // sending ("-1") and manejarSinExito is called with the error in the log.
                    mensaje = "La petici\ufffdn de cancelacion de la empresa " + request.getEmpresa().getEmisor().getNombre() + " documento " + request.getBeanComprobante().getSerie() + " " + request.getBeanComprobante().getFolio() + "  se logro enviar pero no se pudo manejar el resultado: " + e.getMessage();
                    if (log != null) {
                        log.error(mensaje, e);
                    }
                    request.setLog(mensaje);
                    BRespuestaTimbrado respuestaTimbrado = new BRespuestaTimbrado();
                    respuestaTimbrado.setCodigoResultado("-1");
                    respuestaTimbrado.setCodigoDescripcion(mensaje);
                    request.setRespuestaTimbrado(respuestaTimbrado);
                    this.manejador.manejarSinExito(request);
                }

            } else {
                // Any earlier failure has already filled the log and the BRespuestaTimbrado, so
                // the handler only has to report it.
                this.manejador.manejarSinExito(request);
            }
            // Writes back the chosen message: the handler's log on success or the error text on
            // failure.
            request.setLog(mensaje);
        } catch (Exception e) {
            // Catches anything thrown outside the per-step handlers, such as a missing part of the
            // request or an exception from manejarSinExito; the message is stored only when a
            // logger exists.
            if (log != null) {
                String mensaje = "Ha ocurrido un error fatal en el Kernel: " + e.getMessage();
                request.setLog(mensaje);
                log.error(mensaje, e);
            }
        }
        log.info("desregistra el proceso cancelacion "+request.getBeanComprobante().getSerie()+request.getBeanComprobante().getFolio());
        // Holding the request's monitor lets notifyAll run, and a thread waiting on this BeanCFDI
        // wakes only after the slot has been released through desRegistrarProceso.
        synchronized (this.request) {
            listener.desRegistrarProceso(request);
            request.notifyAll();
        }
    }

    /**
     * Only the manager is set here; run reads the request and handler without checks, so the
     * setters must be called before start.
     */
    public ProcesoCancelador(TelnoMexManager manager) {
        this.listener = manager;
    }

    void setRequest(BeanCFDI beanCFDI) {
        this.request = beanCFDI;
    }

    void setLog4JProperties(String Log4JProperties) {
        this.Log4JProperties = Log4JProperties;
    }

    void setManejadorDeEventos(InterfaceManejadorRespuesta manejadorDeEventos) {
        this.manejador = manejadorDeEventos;
    }

    /**
     * Interruption is caught and logged through java.util.logging, so the sleep may end early
     * without stopping the cancellation.
     */
    private void dormir(int tiempo) {
        try {
            sleep(tiempo);
        } catch (InterruptedException ex) {
            java.util.logging.Logger.getLogger(ProcesoCancelador.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
}
