/*
 * Runs from the command line to stamp CFDI documents. It loads a properties file and attaches
 * itself to a TelnoMexManager as event handler and license store. It then builds one BEmpresa and
 * handles each (type, file) argument pair in turn. Each file is decoded with XMLDecoder into a
 * BeanCFDI and registered with the manager. procesar then blocks on that bean's monitor until
 * another thread notifies it, so the files are handled one after another. The callbacks write
 * stamped comprobantes, prefacturas and cancellation receipts as XML into carpetaSalida. License
 * values live in a properties file that the two synchronized methods read and rewrite.
 */
package mx.com.cytavia.telnomex;

import java.beans.XMLDecoder;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Properties;

import mx.com.telnomex.kernel.InterfaceLicencia;
import mx.com.telnomex.kernel.InterfaceManejadorRespuesta;
import mx.com.telnomex.kernel.TelnoMexManager;
import mx.com.telnomex.kernel.TipoPooleador;
import mx.com.telnomex.kernel.bean.BCertificado;
import mx.com.telnomex.kernel.bean.BEmpresa;
import mx.com.telnomex.kernel.bean.BeanCFDI;
import mx.com.telnomex.kernel.bean.BeanComprobanteEmisor;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.XMLOutputter;

/**
 * Host del kernel: NewMain propiedades tipo archivo [tipo archivo ...].
 * Cada archivo es un BeanCFDI escrito con java.beans.XMLEncoder; se registra en el
 * TelnoMexManager con la empresa de las propiedades y se espera a que termine.
 */
public class NewMain implements TipoPooleador, InterfaceManejadorRespuesta, InterfaceLicencia {

    private TelnoMexManager manager;
    private final Properties prop;
    private final File carpetaSalida;
    private final File archivoLicencias;
    private final Properties licencias = new Properties();

    /**
     * carpetaSalida defaults to the working directory and the license file to
     * licencias.properties. If that file is missing the map starts empty, and InsertLicencia
     * creates the file on its first write.
     */
    public NewMain(Properties prop) throws IOException {
        this.prop = prop;
        this.carpetaSalida = new File(prop.getProperty("carpetaSalida", "."));
        this.archivoLicencias = new File(prop.getProperty("licencias", "licencias.properties"));
        if (archivoLicencias.isFile()) {
            try (InputStream in = new FileInputStream(archivoLicencias)) {
                licencias.load(in);
            }
        }
    }

    public static void main(String[] args) throws Exception {
        // Needs the properties path plus at least one type/file pair, so the count must be odd and
        // at least 3. Five arguments give two pairs; four are rejected.
        if (args.length < 3 || args.length % 2 == 0) {
            System.err.println("Uso: NewMain <propiedades> <tipo> <archivo> [<tipo> <archivo> ...]");
            return;
        }
        Properties prop = new Properties();
        try (InputStream in = new FileInputStream(args[0])) {
            prop.load(in);
        }
        NewMain host = new NewMain(prop);
        // The event handler, license handler and host listener are all attached before init is
        // called.
        TelnoMexManager manager = new TelnoMexManager(prop);
        manager.setCarpetaXSLT(prop.getProperty("carpetaXSLT", "xslt"));
        manager.setManejadorDeEventos(host);
        manager.setManejadorLicencia(host);
        host.setListener(manager);
        manager.init();
        // The company is built once, after init, and the same object is attached to every file.
        BEmpresa empresa = host.empresa();
        // i steps by two: args[i] is the type and args[i + 1] the file path.
        for (int i = 1; i < args.length; i += 2) {
            host.procesar(args[i], new File(args[i + 1]), empresa);
        }
    }

    @Override
    public void setListener(TelnoMexManager listener) {
        this.manager = listener;
    }

    /**
     * La empresa de las propiedades; todas ellas quedan como sus propiedades de timbrado.
     */
    private BEmpresa empresa() throws IOException {
        BeanComprobanteEmisor emisor = new BeanComprobanteEmisor();
        emisor.setRfc(prop.getProperty("empresa.rfc"));
        emisor.setNombre(prop.getProperty("empresa.nombre"));
        BCertificado certificado = new BCertificado();
        certificado.setCertificado(Files.readAllBytes(new File(prop.getProperty("empresa.certificado")).toPath()));
        certificado.setLlave(Files.readAllBytes(new File(prop.getProperty("empresa.llave")).toPath()));
        certificado.setPass(prop.getProperty("empresa.contrasena"));
        BEmpresa empresa = new BEmpresa();
        empresa.setEmisor(emisor);
        empresa.setCertificado(certificado);
        empresa.setPropiedades(prop);
        return empresa;
    }

    /**
     * Lee el BeanCFDI, lo registra y espera el aviso del hilo que lo procesa.
     */
    void procesar(String tipo, File archivo, BEmpresa empresa) throws Exception {
        BeanCFDI cfdi;
        try (XMLDecoder decoder = new XMLDecoder(new BufferedInputStream(new FileInputStream(archivo)))) {
            // A file whose first object is not a BeanCFDI fails here with ClassCastException.
            cfdi = (BeanCFDI) decoder.readObject();
        }
        cfdi.setEmpresa(empresa);
        // Attaches a lambda that returns the command-line type string as the comprobante's
        // complementary bean.
        cfdi.getBeanComprobante().setBeanComplementario(() -> tipo);
        // Registration and wait happen under the same lock. The thread that notifies must hold
        // this monitor, so it cannot notify until wait has released it, and the notification
        // cannot be missed.
        synchronized (cfdi) {
            // When the manager refuses the bean, registration is retried every 100 ms. The bean's
            // monitor stays held while sleeping.
            while (!manager.registraNuevoProceso(cfdi)) {
                Thread.sleep(100);
            }
            cfdi.wait();
        }
        System.out.println(tipo + " " + archivo + ": " + cfdi.getLog());
    }

    @Override
    public void manejarExitosamente(BeanCFDI beanCFDI) {
        // The file name is serie followed by folio, e.g. serie "A" and folio "15" give "A15.xml".
        // An existing file of that name is overwritten.
        String nombre = beanCFDI.getBeanComprobante().getSerie() + beanCFDI.getBeanComprobante().getFolio() + ".xml";
        // Cloning gives a parentless copy, because JDOM rejects adding an element that already has
        // a parent to a new Document.
        escribir(new Document((Element) beanCFDI.getComprobante().clone()), nombre);
        System.out.println("Timbrado " + beanCFDI.getUUID() + " -> " + nombre);
    }

    @Override
    public void manejarSinExito(BeanCFDI beanCFDI) {
        System.out.println("Sin exito: " + beanCFDI.getLog());
    }

    @Override
    public void manejarCancelacion(BeanCFDI beanCFDI, Document acuse) {
        String nombre = beanCFDI.getUUID() + "-acuse.xml";
        escribir(acuse, nombre);
        System.out.println("Cancelado " + beanCFDI.getUUID() + " -> " + nombre);
    }

    @Override
    public void manejarPreFacturaExito(BeanCFDI beanCFDI) {
        String nombre = beanCFDI.getBeanComprobante().getSerie() + beanCFDI.getBeanComprobante().getFolio() + ".xml";
        escribir(new Document((Element) beanCFDI.getComprobante().clone()), nombre);
        System.out.println("Prefactura " + beanCFDI.getBeanComprobante().getSerie() + beanCFDI.getBeanComprobante().getFolio() + " generada -> " + nombre);
    }

    /**
     * A write failure is reported on standard error and not rethrown, so the callback itself
     * completes.
     */
    private void escribir(Document documento, String nombre) {
        try (OutputStream out = new FileOutputStream(new File(carpetaSalida, nombre))) {
            new XMLOutputter().output(documento, out);
        } catch (IOException e) {
            System.err.println("No se pudo escribir " + nombre + ": " + e.getMessage());
        }
    }

    @Override
    public synchronized String leerlicencia(String empresa) {
        return licencias.getProperty(empresa);
    }

    @Override
    public synchronized void InsertLicencia(String empresa, String Licencia) {
        // The whole map is stored on every insert, replacing the file's previous contents.
        licencias.setProperty(empresa, Licencia);
        try (OutputStream out = new FileOutputStream(archivoLicencias)) {
            licencias.store(out, "Licencias de estacion");
        } catch (IOException e) {
            System.err.println("No se pudo guardar " + archivoLicencias + ": " + e.getMessage());
        }
    }
}
