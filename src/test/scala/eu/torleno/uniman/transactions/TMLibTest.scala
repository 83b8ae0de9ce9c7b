package eu.torleno.uniman.transactions

import org.deuce.transaction.{Context, TransactionException}
import org.junit.Assert._
import org.junit.Test

class TMLibTest {
  // A caller's context that refuses its first `refusals` commits and counts rollbacks.
  class Recording(refusals: Int) extends org.deuce.transaction.global.Context {
    var commits, rollbacks = 0
    override def commit(): Boolean = { super.commit(); commits += 1; commits > refusals }
    override def rollback(): Unit = { super.rollback(); rollbacks += 1 }
  }

  def run(body: => Unit): Thread = { val t = new Thread(() => body); t.start(); t }

  def finish(threads: Thread*): Unit = threads.foreach { t => t.join(10000); assertFalse(t.isAlive) }

  @Test def atomicBlocksNeverInterleave(): Unit = {
    var counter = 0
    val add: Function2[Unit, Context, Unit] = (_, _) => { val c = counter; Thread.`yield`(); counter = c + 1 }
    finish((1 to 4).map(_ => run(for (_ <- 1 to 1000) TMLib.atomic(add))): _*)
    assertEquals(4000, counter)
  }

  // Starts a waiter, then sets the value it waits for; answers what the waiter's block saw.
  def waitFor(atomicTest: (Function2[Unit, Context, Boolean], Function2[Unit, Context, Unit]) => Unit): Int = {
    var value, seen = 0
    val waiter = run(atomicTest((_, _) => value != 0, (_, _) => seen = value))
    Thread.sleep(100)
    TMLib.atomic((_, _) => value = 42)
    finish(waiter)
    seen
  }

  @Test def atomicTestWaitsUntilTestHolds(): Unit = assertEquals(42, waitFor(TMLib.atomicTest))

  @Test def atomicTestOnCallersContext(): Unit = {
    val context = new Recording(0)
    assertEquals(42, waitFor(TMLibAux.experimentAtomicTest(_, _, context)))
    assertEquals(1, context.commits)
  }

  @Test def atomicOnCallersContext(): Unit = {
    val context = new Recording(0)
    var seen: Context = null
    TMLibAux.experimentAtomic((_, c) => seen = c, context)
    assertSame(context, seen)
    assertEquals(1, context.commits)
  }

  @Test def errorPaths(): Unit = {
    // A TransactionException rolls back and retries.
    val context = new Recording(0)
    var attempts = 0
    TMLibAux.experimentAtomic((_, _) => { attempts += 1; if (attempts == 1) throw new TransactionException }, context)
    assertEquals((2, 1, 1), (attempts, context.rollbacks, context.commits))
    // Another exception is dropped while the commit is refused, and reaches the caller once it succeeds.
    val refusing = new Recording(1)
    attempts = 0
    try { TMLibAux.experimentAtomic((_, _) => { attempts += 1; throw new IllegalStateException }, refusing); fail() }
    catch { case _: IllegalStateException => assertEquals(2, attempts) }
  }
}
