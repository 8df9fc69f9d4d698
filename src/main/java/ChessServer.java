/*
 * Listens on the port given as the first argument and hands each accepted connection to its own
 * ChessHandle thread, passing the optional second argument as password, empty if absent.
 */
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

class ChessServer extends Thread
{
ServerSocket ssock;
int serverPort;
String passwd;

public ChessServer(int srvPort, String password)
{
  serverPort = srvPort;
  passwd = password;
}

public static void main(String[] args)
{
  new ChessServer(Integer.parseInt(args[0]), args.length > 1 ? args[1] : "").start();
}

public void run()
{
  try
  {
    ssock = new ServerSocket(serverPort);
  }
  catch (SecurityException se)
  {
    System.out.println("Unzul\u00e4ssige Operation.");
  }
  catch (IOException ioe)
  {
    System.out.println("Fehler bei I/O-Operation.");
  }
  // If the socket could not be opened, ssock stays null, the accept loop is skipped and the stop
  // message follows at once.
  if (ssock != null)
  {
    System.out.println("Server gestartet.");
  }
  while (ssock != null)
  {
    try
    {
      Socket clntSock = ssock.accept();
      new ChessHandle(clntSock,passwd).start();
    }
    catch (IOException ioe)
    {
      System.out.println("Fehler bei I/O-Operation.");
    }
    catch (SecurityException se)
    {
      System.out.println("Unzul\u00e4ssige Operation.");
    }
  }
  System.out.println("Server angehalten.");
}

} // End of ChessServer
