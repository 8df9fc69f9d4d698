/*
 * Wraps a given socket in a line-based text channel with an optional password handshake. open must
 * succeed before read, write or close are used, because it creates the reader and writer they rely
 * on.
 */
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;

class SocketHandle {
  // Diese Klasse stellt einen "Lese-Schreib-Socket" zur Verfügung
  PrintWriter writer;
  BufferedReader reader;
  Socket socket; 
  String passwd;

  public SocketHandle(Socket s, String pw) {
    // Parameter zuweisen
    socket = s;
    passwd = pw;
  }

  public boolean close() {
  // Verbindung abbauen
    try {
      reader.close();
      writer.close();
      socket.close();
    } catch (IOException e) {
      System.out.println("Fehler beim Verbindungsabbau.");
      return false;
    }
    socket = null;
    System.out.println("Verbindung beendet.");
    return true;
  } 
  
  public boolean open() {
  // Verbindung aufbauen
    // Reader und Writer erzeugen
    try {
      // Autoflush is on, so each println is sent at once and the prompt reaches the peer before
      // read blocks waiting for the reply.
      writer = new PrintWriter(socket.getOutputStream(), true);
      reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
    } catch (IOException e) {
      System.out.println("Fehler beim Verbindungsaufbau.");
      return false;
    }
    System.out.println("Verbindung aufgebaut.");
    
    // Ist ein Passwort gesetzt?
    if (passwd.equals(""))
      write("Ok.");
    
    else
      write("ENTER PASSWORD");

    // Gegenseite muss sich authentifizieren
    if (!passwd.equals("")) {
      // Only one line is checked against the password; a wrong line, or null from readLine at end
      // of stream, closes the connection.
      if (!passwd.equals(read())) {
        close();
        return false;
      } else
        write("Ok.");
    }

    return true;
  } 

  public String read() {
  // Daten lesen
    String data;
    try {
       data = reader.readLine();
    } catch (IOException e) {
      System.out.println("Fehler beim Lesen.");
      // A read error comes back as an empty string, not null.
      return "";
    }
    return data;
  } 

  public void write(String data) {
  // Daten senden
    writer.println(data);
  }
}
