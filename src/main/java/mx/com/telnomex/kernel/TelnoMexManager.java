/*
 * Coordinates CFDI worker threads. It counts running workers, caps them (5 by default) and chooses
 * a prefactura, invoice or cancellation worker for each BeanCFDI. It hands that worker the XSLT
 * folder, log settings, response handler and licence handler it uses. Workers report progress
 * through setEstatus and call desRegistrarProceso when they finish, which lowers the count. In
 * standalone mode, the default when the standalone property is absent, init opens a
 * PantallaPrincipal window that mirrors the status and shows one row per running worker. Each
 * worker receives the setter values current at registration, so the setters take effect only for
 * work registered after them.
 */
package mx.com.telnomex.kernel;

import java.io.File;
import java.util.Properties;

import mx.com.cytavia.telnomex.CadenaOriginal40;
import mx.com.telnomex.kernel.bean.ArregloEmpresas;
import mx.com.telnomex.kernel.bean.BeanCFDI;
import mx.com.telnomex.kernel.gui.PantallaPrincipal;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TelnoMexManager {

    private static final Logger log = LogManager.getLogger();
    private Properties prop;
    private PantallaPrincipal pantalla;
    private String estatus;
    private ArregloEmpresas empresas;
    /**
     * Number of workers started and not yet deregistered; it is read and written only inside
     * synchronized methods.
     */
    private int ProcesosCorriendo;
    /**
     * Cap checked in registraNuevoProceso; a caller gets false once this many workers are running.
     */
    private int MAX_PROCESOS_CONCURRENTES = 5;
    private String carpetaXSLT;
    private String Log4JProperties;
    private InterfaceManejadorRespuesta manejadorDeEventos;
    private InterfaceLicencia manejadorLicencia;

    /**
     * Properties may be null here, in which case init returns false; the count starts at zero.
     */
    public TelnoMexManager(Properties prop) {
        this.prop = prop;
        this.setProcesosCorriendo(0);
    }

    /**
     * Returns false only when no Properties were given; otherwise it sets up the window or logs
     * service mode, then returns true.
     */
    public boolean init() {
        if (this.prop == null) {
            return false;
        }
        // A missing standalone property counts as SI, so the window is the default; any other
        // value runs without a screen and pantalla stays null.
        if (this.prop.getProperty("standalone", "SI").equalsIgnoreCase("SI")) {
            this.pantalla = new PantallaPrincipal();
            this.pantalla.setContrasenaCierre(this.prop.getProperty("contrasenaCierre"));
            this.pantalla.setManager(this);
            this.setEstatus("Iniciando....");
            this.pantalla.setTabla();
            String linea[] = {null, null, null};
            this.pantalla.removerLinea(linea);
            String property = this.prop.getProperty("logo");

            // The logo is applied only when the property names an existing regular file; otherwise
            // it is ignored.
            if (property != null) {
                if (new File(property).isFile()) {
                    this.pantalla.setLogoImage(property);
                }
            }
            this.pantalla.setVisible(true);
        } else {
            if (log != null) {
                log.info("Inicializacion como servicio");
            } else {
                System.out.println("Inicializacion como servicio");
            }
        }

        // Set in both modes; in service mode it only updates the stored estatus.
        this.setEstatus("Listo y esperando");

        return true;
    }

    /**
     * Synchronized with the manager's other methods so worker threads can post messages
     * concurrently; notify wakes one thread waiting on the manager's monitor, if any.
     */
    public synchronized void setEstatus(String mensaje) {
        if (this.pantalla != null) {
            this.pantalla.setEstatus(mensaje);
        }
        this.estatus = mensaje;
        this.notify();
    }

    public synchronized String getEstatus() {
        String e = this.estatus;
        this.notify();
        return e;
    }

    /**
     * @return the empresas
     */
    public ArregloEmpresas getEmpresas() {
        return empresas;
    }

    /**
     * @param empresas the empresas to set
     */
    public void setEmpresas(ArregloEmpresas empresas) {
        this.empresas = empresas;
    }

    public synchronized int getProcesosCorriendo() {
        int i = this.ProcesosCorriendo;
        this.notify();
        return i;
    }

    /**
     * Private so that only registration and deregistration change the count.
     */
    private synchronized void setProcesosCorriendo(int i) {
        this.ProcesosCorriendo = i;
        this.notify();
    }

    /**
     * When beanCFDI is null or the count has reached the cap, this returns false, starts nothing
     * and leaves the count unchanged. A prefactura value of 1 selects ProcesoPreFactura. Otherwise
     * a tipo documento equal to "CANCELACION" (any case) selects ProcesoCancelador, and anything
     * else selects ProcesoFacturador. If building or starting a worker throws, the error is logged,
     * the count is lowered again and false is returned. It holds the manager's monitor, so the
     * check against the cap and the increment are one step.
     */
    public synchronized boolean registraNuevoProceso(BeanCFDI beanCFDI) {
        boolean retorno = true;
        // getProcesosCorriendo re-enters the monitor this thread already holds, which Java allows.
        System.out.println("Procesos corriendo registrarnuevoproceso:->" + this.getProcesosCorriendo());
        try {
            if (beanCFDI == null || this.getProcesosCorriendo() >= MAX_PROCESOS_CONCURRENTES) {
                System.out.println("Procesos llenos espearndo liberar proceso!");
                retorno = false;
            } else {
                // The increment comes before the worker is built, so the catch below can undo it
                // if construction or start throws.
                this.setProcesosCorriendo(this.getProcesosCorriendo() + 1);
                if (this.pantalla != null) {
                    // A row of tipo documento, serie and folio; desRegistrarProceso builds the
                    // same three values to remove it.
                    String linea[] = {beanCFDI.getBeanComprobante().getBeanDatosComplementarios().getTipoDocumento(),
                        beanCFDI.getBeanComprobante().getSerie(),
                        beanCFDI.getBeanComprobante().getFolio()
                    };
                    this.pantalla.agregarLinea(linea);
                }
                if (beanCFDI.getBeanComprobante().getPrefactura() == 1) {
                    ProcesoPreFactura prefactura = new ProcesoPreFactura(this);
                    // The thread name is tipo, a dash, then serie and folio joined; for tipo
                    // FACTURA, serie A and folio 15 it is FACTURA-A15.
                    prefactura.setName(beanCFDI.getBeanComprobante().getBeanDatosComplementarios().getTipoDocumento() + "-" + beanCFDI.getBeanComprobante().getSerie() + beanCFDI.getBeanComprobante().getFolio());
                    prefactura.setRequest(beanCFDI);
                    prefactura.setCarpetaXSLT(this.carpetaXSLT);
                    prefactura.setLog4JProperties(this.Log4JProperties);
                    prefactura.setManejadorDeEventos(this.manejadorDeEventos);
                    prefactura.start();
                } else {
                    // A null tipo documento throws here, which the catch turns into a false return
                    // with the count restored.
                    if (!beanCFDI.getBeanComprobante().getBeanDatosComplementarios().getTipoDocumento().equalsIgnoreCase("CANCELACION")) {
                        ProcesoFacturador facturador = new ProcesoFacturador(this);
                        facturador.setName(beanCFDI.getBeanComprobante().getBeanDatosComplementarios().getTipoDocumento() + "-" + beanCFDI.getBeanComprobante().getSerie() + beanCFDI.getBeanComprobante().getFolio());
                        facturador.setRequest(beanCFDI);
                        facturador.setCarpetaXSLT(this.carpetaXSLT);
                        facturador.setLog4JProperties(this.Log4JProperties);
                        facturador.setManejadorDeEventos(this.manejadorDeEventos);
                        // Only the invoice worker receives the licence handler.
                        facturador.setManejadorLicencia(this.manejadorLicencia);
                        facturador.start();
                    } else {
                        ProcesoCancelador cancelador = new ProcesoCancelador(this);
                        cancelador.setName(beanCFDI.getBeanComprobante().getBeanDatosComplementarios().getTipoDocumento() + "-" + beanCFDI.getBeanComprobante().getSerie() + beanCFDI.getBeanComprobante().getFolio());
                        cancelador.setRequest(beanCFDI);
                        // The cancellation worker gets no XSLT folder.
                        cancelador.setLog4JProperties(this.Log4JProperties);
                        cancelador.setManejadorDeEventos(this.manejadorDeEventos);
                        cancelador.start();
                    }
                }
            }
        } catch (Exception e) {
            log.error("Error al levantar un hilo", e);
            this.setProcesosCorriendo(this.getProcesosCorriendo() - 1);
            retorno = false;
        }
        return retorno;
    }

    /**
     * @return the MAX_PROCESOS_CONCURRENTES
     */
    public int getMAX_PROCESOS_CONCURRENTES() {
        return MAX_PROCESOS_CONCURRENTES;
    }

    /**
     * @param MAX_PROCESOS_CONCURRENTES the MAX_PROCESOS_CONCURRENTES to set
     */
    public void setMAX_PROCESOS_CONCURRENTES(int MAX_PROCESOS_CONCURRENTES) {
        // Takes effect on the next registration; lowering it does not stop workers already
        // running.
        this.MAX_PROCESOS_CONCURRENTES = MAX_PROCESOS_CONCURRENTES;
    }

    /**
     * Called by each worker as it ends; it returns true even when building the message fails.
     */
    public synchronized boolean desRegistrarProceso(BeanCFDI beanCFDI) {
        boolean retorno = true;
        System.out.println("desregistrarproceso numero proceos corriendo:->" + this.getProcesosCorriendo());
        try {
            // The count drops first, so the slot is freed even if reading the bean's fields below
            // throws.
            this.setProcesosCorriendo(this.getProcesosCorriendo() - 1);
            String mensaje = "CFDI " + beanCFDI.getBeanComprobante().getSerie()
                    + " " + beanCFDI.getBeanComprobante().getFolio()
                    + " (RFC " + beanCFDI.getBeanComprobante().getBeanComprobanteEmisor().getRfc() + ") "
                    + "completado (" + beanCFDI.getLog() + ")";
            if (this.pantalla != null) {
                String linea[] = {beanCFDI.getBeanComprobante().getBeanDatosComplementarios().getTipoDocumento(),
                    beanCFDI.getBeanComprobante().getSerie(),
                    beanCFDI.getBeanComprobante().getFolio()
                };
                this.pantalla.removerLinea(linea);
                // Status is updated only when a window exists; the info log records the message in
                // both modes.
                this.setEstatus(mensaje);
            }
            if (log != null) {
                log.info(mensaje);
            }
            // Wakes one thread waiting on the manager's monitor, if any.
            this.notify();
        } catch (Exception e) {
            log.error("Error al quitar un hilo", e);
            this.notify();
        }
        return retorno;
    }

    /**
     * @return the carpetaXSLT
     */
    public String getCarpetaXSLT() {
        return carpetaXSLT;
    }

    /**
     * @param carpetaXSLT the carpetaXSLT to set
     */
    public void setCarpetaXSLT(String carpetaXSLT) {
        this.carpetaXSLT = carpetaXSLT;
        // Also passes the folder to CadenaOriginal40.init each time it is set; workers created
        // earlier keep the folder they were given.
        CadenaOriginal40.init(carpetaXSLT);
    }

    /**
     * @param Log4JProperties the Log4JProperties to set
     */
    public void setLog4JProperties(String Log4JProperties) {
        this.Log4JProperties = Log4JProperties;
    }

    /**
     * @param manejador the manejadorDeEventos to set
     */
    public void setManejadorDeEventos(InterfaceManejadorRespuesta manejador) {
        this.manejadorDeEventos = manejador;
    }

    /**
     * Handed only to invoice workers created after this call.
     */
    public void setManejadorLicencia(InterfaceLicencia inlicencia) {
        this.manejadorLicencia = inlicencia;
    }
}
