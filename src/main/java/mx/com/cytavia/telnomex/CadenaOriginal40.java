package mx.com.cytavia.telnomex;

import java.io.File;

import javax.xml.transform.Source;
import javax.xml.transform.Templates;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamSource;

public class CadenaOriginal40 {

    private static CadenaOriginal40 instance;
    private  Templates cachedXSLT;
    private String error;
   
    // Constructor específico para CFDI 4.0
    private CadenaOriginal40(String rutaXSLT) {
        // Failures are printed and kept in error. The instance is still created with cachedXSLT
        // null; getInstance then reports the error, and the next init tries again.
        try {
            // Definir la ruta del archivo XSLT
            File xsltFile = new File(rutaXSLT + File.separatorChar + "cadenaoriginal40.xslt");

            // Verificar si el archivo XSLT existe
            if (!xsltFile.exists() || !xsltFile.isFile()) {
                // The message names the directory, not the fixed file name cadenaoriginal40.xslt.
                throw new IllegalArgumentException("No se encontró el archivo XSLT en la ruta: " + rutaXSLT);
            }

            // Cargar el XSLT como Source
            Source xsltSource = new StreamSource(xsltFile);

            // Crear el TransformerFactory
            TransformerFactory transFact = TransformerFactory.newInstance();

            // Cargar y compilar el XSLT en memoria
            cachedXSLT = transFact.newTemplates(xsltSource);

            System.out.println("XSLT cargado correctamente desde: " + xsltFile.getAbsolutePath());

        } catch (TransformerConfigurationException ex) {
            System.err.println("Error al compilar el XSLT: " + ex.getMessage());
            error = "Error al compilar el XSLT: " + ex.getMessage();
           
        } catch (IllegalArgumentException ex) {
            System.err.println("Error general al inicializar CadenaOriginal40: " + ex.getMessage());
            error = ex.getMessage();
        }
    }

    // Método para crear (una sola vez, o de nuevo si el XSLT no cargó) y obtener la instancia única
    public static synchronized CadenaOriginal40 init(String rutaXSLT) {
        if (instance == null || instance.cachedXSLT == null) {
            instance = new CadenaOriginal40(rutaXSLT);
        }
        return instance;
    }

    public static CadenaOriginal40 getInstance() {
        if (instance == null) {
            throw new IllegalStateException("CadenaOriginal40 no ha sido inicializada. Llama primero a init(rutaXSLT).");
        }
        if (instance.cachedXSLT == null) {
            throw new IllegalStateException("CadenaOriginal40 no pudo cargar el XSLT: " + instance.error);
        }
        return instance;
    }

    // Método para obtener el XSLT compilado
    public Templates getCachedXSLT() {
        // Null when loading or compiling failed (getInstance reports that instead). Templates can be
        // shared across threads to create Transformers.
        return cachedXSLT;
    }

    
}
