/*
 * Reads and stores a licence string, each keyed by an empresa value.
 */
package mx.com.telnomex.kernel;

public interface InterfaceLicencia {
   String leerlicencia(String empresa);
   void InsertLicencia(String empresa, String Licencia);
   
}
