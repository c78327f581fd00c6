/*
 * Shared fixtures for the kernel tests: a PacStandIn server on a free port, a company whose
 * certificate comes from examples/csd, a two-concept CFDI 4.0 invoice and a manager tied to a
 * recording handler. A test builds a BeanCFDI with factura40 and concepto, then passes it to
 * procesar with a manager from manager(...). procesar blocks on the bean until notified or timed
 * out, and the test then reads Manejador.eventos. The static PacStandIn is the only shared state,
 * started once and reused by every call to empresa().
 */
package mx.com.telnomex.kernel;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import mx.com.telnomex.kernel.bean.BCertificado;
import mx.com.telnomex.kernel.bean.BEmpresa;
import mx.com.telnomex.kernel.bean.BeanCFDI;
import mx.com.telnomex.kernel.bean.BeanComprobante;
import mx.com.telnomex.kernel.bean.BeanComprobanteConcepto;
import mx.com.telnomex.kernel.bean.BeanComprobanteEmisor;
import mx.com.telnomex.kernel.bean.BeanComprobanteEmisorRegimenFiscal;
import mx.com.telnomex.kernel.bean.BeanComprobanteImpuestos;
import mx.com.telnomex.kernel.bean.BeanComprobanteImpuestosRetencion;
import mx.com.telnomex.kernel.bean.BeanComprobanteImpuestosTraslado;
import mx.com.telnomex.kernel.bean.BeanComprobanteReceptor;
import mx.com.telnomex.kernel.bean.BeanComprobanteReceptorDomicilio;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.XMLOutputter;

import pac.PacStandIn;

/**
 * Test scaffolding: the PAC stand-in, the example company, a CFDI 4.0 invoice and a handler that
 * records what the kernel reports. Documents go through TelnoMexManager as a host hands them.
 */
public class Escenario {

    /**
     * Used both as the invoice emisor RFC and as timbrado.suscriptorRFC in the company properties.
     */
    public static final String RFC_EMISOR = "EKU9003173C9";

    /** Starts the PAC stand-in on a free port with the stylesheets of xslt/. */
    public static PacStandIn iniciarPac() throws Exception {
        // The chosen port is read back through getPort, as empresa() does.
        return PacStandIn.start(0, "xslt");
    }

    public static Properties propiedadesEmpresa(int puerto) {
        // The stamping, recovery and cancellation URLs all point at the loopback host on the given
        // port, in the PRUEBAS environment.
        Properties p = new Properties();
        p.setProperty("timbrado.ambiente", "PRUEBAS");
        p.setProperty("calidad", "false");
        p.setProperty("timbrado.agenteTI", "AGENTE-PRUEBA");
        p.setProperty("timbrado.suscriptorRFC", RFC_EMISOR);
        p.setProperty("timbrado.url", "http://127.0.0.1:" + puerto + "/timbrado");
        p.setProperty("timbrado.urlRecuperacion", "http://127.0.0.1:" + puerto + "/recuperacion");
        p.setProperty("cancelacion.url", "http://127.0.0.1:" + puerto + "/cancelacion");
        return p;
    }

    /**
     * Set on the first call to empresa() and kept for the rest of the run; only the synchronized
     * empresa() touches it.
     */
    private static PacStandIn pac;

    /** The example company, pointed at a PAC stand-in that the tests share. */
    public static synchronized BEmpresa empresa() throws Exception {
        // Being synchronized, empresa() lets concurrent first calls start only one server.
        if (pac == null) {
            pac = iniciarPac();
        }
        return empresa(pac.getPort());
    }

    public static BEmpresa empresa(int puerto) throws IOException {
        BeanComprobanteEmisor emisor = new BeanComprobanteEmisor();
        emisor.setRfc(RFC_EMISOR);
        emisor.setNombre("EMPRESA DE PRUEBA");
        BCertificado certificado = new BCertificado();
        // The paths are relative to the working directory, and a missing file throws IOException.
        // The password bytes become a String in the platform default charset.
        certificado.setCertificado(Files.readAllBytes(new File("examples/csd/csd.cer").toPath()));
        certificado.setLlave(Files.readAllBytes(new File("examples/csd/csd.key").toPath()));
        certificado.setPass(new String(Files.readAllBytes(new File("examples/csd/csd.pass").toPath())));
        BEmpresa empresa = new BEmpresa();
        empresa.setEmisor(emisor);
        empresa.setCertificado(certificado);
        empresa.setPropiedades(propiedadesEmpresa(puerto));
        return empresa;
    }

    /** A manager in service mode whose handler is the given one. */
    public static TelnoMexManager manager(Manejador manejador) {
        Properties p = new Properties();
        // NO puts the manager in service mode. The same Manejador serves as event handler and
        // license store, and init runs only after the XSLT folder and both handlers are set.
        p.setProperty("standalone", "NO");
        TelnoMexManager manager = new TelnoMexManager(p);
        manager.setCarpetaXSLT("xslt");
        manager.setManejadorDeEventos(manejador);
        manager.setManejadorLicencia(manejador);
        manager.init();
        return manager;
    }

    /**
     * A CFDI 4.0 invoice of two concepts with an IVA traslado and an ISR retención.
     */
    public static BeanCFDI factura40(String tipo, String serie, String folio, BEmpresa empresa) {
        BeanComprobante c = new BeanComprobante();
        // SubTotal 300.00 = 2 × 100.00 + 1 × 100.00, IVA 300.00 × 0.16 = 48.00, and Total 338.00 =
        // 300.00 + 48.00 − 10.00 retenido.
        c.setVersion("4.0");
        c.setVersionedc("1.1");
        c.setSerie(serie);
        c.setFolio(folio);
        c.setFecha("2026-12-01T10:15:00");
        c.setFormaDePago("01");
        c.setMetodoDePago("PUE");
        c.setMoneda("MXN");
        c.setTipoDeComprobante("I");
        c.setExportacion("01");
        c.setLugarExpedicion("64000");
        c.setSubTotal(300.00);
        c.setTotal(new BigDecimal("338.00"));

        BeanComprobanteEmisor emisor = new BeanComprobanteEmisor();
        emisor.setRfc(RFC_EMISOR);
        emisor.setNombre("EMPRESA DE PRUEBA");
        BeanComprobanteEmisorRegimenFiscal regimen = new BeanComprobanteEmisorRegimenFiscal();
        regimen.setRegimen("601");
        emisor.getRegimenFiscal().add(regimen);
        c.setBeanComprobanteEmisor(emisor);

        BeanComprobanteReceptor receptor = new BeanComprobanteReceptor();
        receptor.setRfc("XOJI740919U48");
        receptor.setNombre("CLIENTE DE PRUEBA");
        receptor.setUsocfdi("G03");
        receptor.setRegimenFiscalReceptor("612");
        BeanComprobanteReceptorDomicilio domicilio = new BeanComprobanteReceptorDomicilio();
        domicilio.setCodigoPostal("76028");
        receptor.setDomicilio(domicilio);
        c.setBeanComprobanteReceptor(receptor);

        ArrayList<BeanComprobanteConcepto> conceptos = new ArrayList<>();
        conceptos.add(concepto("50211503", "ARTICULO UNO", 2, 100.00));
        conceptos.add(concepto("50211504", "ARTICULO DOS", 1, 100.00));
        c.setBeanConceptos(conceptos);

        BeanComprobanteImpuestos impuestos = new BeanComprobanteImpuestos();
        impuestos.setTraslados(new ArrayList<>(Collections.singletonList(traslado(300.00, "0.160000", 48.00))));
        BeanComprobanteImpuestosRetencion retencion = new BeanComprobanteImpuestosRetencion();
        retencion.setBase(300.00);
        retencion.setImpuesto("001");
        retencion.setTipofactor("Tasa");
        retencion.setTasa(0.10);
        retencion.setImporte(10.00);
        impuestos.setRetenciones(new ArrayList<>(Collections.singletonList(retencion)));
        impuestos.setTotalImpuestosTrasladados(48.00);
        impuestos.setTotalImpuestosRetenidos(10.00);
        c.setImpuestos(impuestos);
        // The tipo argument reaches the comprobante through a lambda that returns it.
        c.setBeanComplementario(() -> tipo);

        BeanCFDI cfdi = new BeanCFDI();
        cfdi.setBeanComprobante(c);
        cfdi.setEmpresa(empresa);
        return cfdi;
    }

    public static BeanComprobanteConcepto concepto(String clave, String descripcion, double cantidad, double valorUnitario) {
        BeanComprobanteConcepto concepto = new BeanComprobanteConcepto();
        concepto.setClaveprodserv(clave);
        concepto.setClaveunidad("H87");
        concepto.setUnidad("PIEZA");
        concepto.setDescripcion(descripcion);
        concepto.setCantidad(cantidad);
        concepto.setValorUnitario(valorUnitario);
        concepto.setImporte(cantidad * valorUnitario);
        concepto.setObjetoImp("02");
        // The importe is computed twice, once for the concept and once as the traslado base, with
        // IVA at importe × 0.16. For example, 2 × 100.00 gives 200.00 and 32.00.
        double importe = cantidad * valorUnitario;
        concepto.setImpuestosconceptotraslado(new ArrayList<>(Collections.singletonList(traslado(importe, "0.160000", importe * 0.16))));
        return concepto;
    }

    public static BeanComprobanteImpuestosTraslado traslado(double base, String tasa, double importe) {
        BeanComprobanteImpuestosTraslado traslado = new BeanComprobanteImpuestosTraslado();
        traslado.setBase(base);
        traslado.setImpuesto("002");
        traslado.setTipofactor("Tasa");
        // A string such as 0.160000, or null as exento passes.
        traslado.setTasa(tasa);
        traslado.setImporte(importe);
        return traslado;
    }

    /**
     * Registers the document and waits, as a host does, until its worker deregisters it.
     */
    public static BeanCFDI procesar(TelnoMexManager manager, BeanCFDI cfdi) throws InterruptedException {
        // The bean's monitor is held across registration, so a worker that notifies on the bean
        // cannot do so before wait releases the monitor, and the notification is not lost.
        synchronized (cfdi) {
            if (!manager.registraNuevoProceso(cfdi)) {
                throw new IllegalStateException("registraNuevoProceso rechazo el documento");
            }
            // Returns after 60 seconds even without a notification, and callers then judge by
            // whatever the handler has recorded.
            cfdi.wait(60000);
        }
        return cfdi;
    }

    public static String xml(Element comprobante) {
        // The clone has no parent, so it can be the root of a new Document even when the original
        // is already attached, and the original stays where it is.
        return new XMLOutputter().outputString(new Document((Element) comprobante.clone()));
    }

    /** Records each handler call as "exito", "sinExito", "cancelacion" or "prefactura". */
    public static class Manejador implements InterfaceManejadorRespuesta, InterfaceLicencia {
        /**
         * A synchronized list, since the kernel may call the handler on a thread other than the
         * test's.
         */
        public final List<String> eventos = Collections.synchronizedList(new ArrayList<>());
        public final Properties licencias = new Properties();
        /**
         * volatile, so the acknowledgement stored by manejarCancelacion is visible to the test
         * thread.
         */
        public volatile Document acuse;

        @Override
        public void manejarExitosamente(BeanCFDI beanCFDI) {
            eventos.add("exito");
        }

        @Override
        public void manejarSinExito(BeanCFDI beanCFDI) {
            eventos.add("sinExito");
        }

        @Override
        public void manejarCancelacion(BeanCFDI beanCFDI, Document Acuse) {
            acuse = Acuse;
            eventos.add("cancelacion");
        }

        @Override
        public void manejarPreFacturaExito(BeanCFDI beanCFDI) {
            eventos.add("prefactura");
        }

        @Override
        public String leerlicencia(String empresa) {
            // null when no license was stored for that empresa.
            return licencias.getProperty(empresa);
        }

        @Override
        public void InsertLicencia(String empresa, String Licencia) {
            // Replaces any license stored earlier for the same empresa.
            licencias.setProperty(empresa, Licencia);
        }
    }
}
