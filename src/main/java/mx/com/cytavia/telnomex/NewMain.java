package mx.com.cytavia.telnomex;

public class NewMain {
}
