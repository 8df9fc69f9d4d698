/*
 * Serves one client connection on its own thread: the constructor wraps the socket with the
 * password and starts a new engine game, and run reads commands line by line until the stream ends
 * or QUIT arrives. Setup commands, moves, PLAY, GETFEN and other engine commands each get a text
 * reply.
 */
import java.net.Socket;

class ChessHandle extends Thread
{
EngineHandle engine;
SocketHandle socket;

public ChessHandle (Socket clntSock, String passwd)
{
  socket = new SocketHandle(clntSock,passwd);
  engine = new EngineHandle();
  engine.execute("NEW");
}

public void run()
{
  String line;

  if (socket.open())
  {
    while ((line=socket.read()) != null && !line.toUpperCase().equals("QUIT"))
    {
      // Once SETUPON starts setup mode, every line goes to the engine until it leaves that mode;
      // SETUPOFF reports a game end instead of Ok. when there is one.
      if (engine.isSetup()||line.toUpperCase().equals("SETUPON"))
      {
        if (!engine.execute(line))
        {
          socket.write("Illegale Position.");
        }
        else if (!line.toUpperCase().equals("SETUPOFF"))
        {
          socket.write("Ok.");
        }
        else
        {
          if (engine.gameEnd().equals(""))
           socket.write("Ok.");
          else
            socket.write(engine.gameEnd());
        }
      }
      else if (engine.isMove(line))
      {
        if (!engine.gameEnd().equals(""))
        {
          socket.write(engine.gameEnd());
        }
        else if (!engine.execute(line+"  "))
        {
          socket.write("Unerlaubter Zug.");
        }
        else if (!engine.gameEnd().equals(""))
        {
          socket.write(engine.gameEnd());
        }
        else if (engine.isEdit())
        {
          socket.write("Ok.");
        }
        else
        {
          // Setting line to PLAY makes the check after the dispatch send the engine's answer.
          line="PLAY";
          engine.execute(line);
        }
      }
      else if (line.toUpperCase().equals("PLAY"))
      {
        engine.execute("PLAY");
      }
      else if (line.toUpperCase().equals("GETFEN"))
      {
        socket.write(engine.getFEN());
      }
      else
      {
        engine.xExecute(line);
        if (engine.gameEnd().equals(""))
          socket.write("Ok.");
        else
          socket.write(engine.gameEnd());
      }
      if (engine.isSetup()==false
          &&line.toUpperCase().equals("PLAY"))
        socket.write(engine.lineOut + "  "+engine.gameEnd());
    }
    socket.close();
  }
}

} // End of ChessHandle
