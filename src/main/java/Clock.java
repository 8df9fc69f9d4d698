public class Clock
{
volatile boolean isOn;
volatile int ticker;
volatile Thread thread;

public void start()
{
  ticker = 0;
  isOn = true;
  thread = new Thread()
  {
    public void run()
    {
      // A thread that a later start has replaced ends without counting.
      while (isOn && thread == this)
      {
        try
        {
          Thread.sleep(100);
        }
        catch ( InterruptedException e )
        {}
        if (thread == this) ticker++;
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
