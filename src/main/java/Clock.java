public class Clock
{
boolean isOn;
int ticker;
Thread thread;

public void start()
{
  ticker = 0;
  isOn = true;
  thread = new Thread()
  {
    public void run()
    {
      while (isOn)
      {
        try
        {
          Thread.sleep(100);
        }
        catch ( InterruptedException e )
        {}
        ticker++;
      }
    }
  };
  thread.setPriority(Thread.NORM_PRIORITY + 1);
  thread.start ();
}

public void stop()
{
  isOn = false;
}

public int ticker()
{
  return ticker;
}

} // End of public class Clock
