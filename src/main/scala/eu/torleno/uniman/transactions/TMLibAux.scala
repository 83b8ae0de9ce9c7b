package eu.torleno.uniman.transactions

import org.deuce.transaction.{ Context}
import org.deuce.transaction.TransactionException

object TMLibAux {

  //The same as Tm.Atomic, tries to execute a block of instructions atomically, retries if aborts.
  //Tm.Wait is achieved by the test function
  def experimentAtomicTest(test:Function2[Unit, Context, Boolean],block: Function2[Unit,Context,Unit], context: Context): Unit = {
    
    // Loops until a commit succeeds, so test and block may run several times and must tolerate
    // being re-executed.
    var committed = false
    while (!committed) {

      // The caller's context is begun again on every attempt, so one context is reused across
      // retries.
      TM.beginTransaction(0, context)
      
      // The test is re-evaluated and passed to TM.tmwait for as long as tmwait returns true; the
      // block runs only after it returns false.
      try {
        //Only enters if statement is true
        while (TM.tmwait(test.apply(Unit, context), 0, context)) {
        }
        //Executes block
        block.apply(Unit, context)
        committed = TM.commit(context)
      } 
      catch {
        case _: 

        //Forces a rollback
        TransactionException => context.rollback()
        // Any other exception propagates only if the commit succeeds; otherwise it is dropped and
        // the loop retries.
        case e: Exception => {
          committed = TM.commit(context)
          if (committed) //If the exception happens in a fake state, then retry
            throw e
        }
      }
    }
  }
  
  //Without a pre-created Transaction Context
  def experimentAtomicTest(test:Function2[Unit, Context, Boolean],block: Function2[Unit,Context,Unit]): Unit = {
    var committed = false
    while (!committed) {

      // A new context is created on each attempt.
      val context = TM.beginTransaction(0)
      
      try {
        //Only enters if statement is true
        while (TM.tmwait(test.apply(Unit,context), 0, context)) {
        }
        //Executes block
        block.apply(Unit, context)
        committed = TM.commit(context)
      } 
      catch {
        case _: //Forces a rollback
        TransactionException => context.rollback()
        case e: Exception => {
          committed = TM.commit(context)
          if (committed) //If the exception happens in a fake state, then retry
            throw e
        }
      }
    }
  }
  
  def experimentAtomic(block: Function2[Unit, Context, Unit], context: Context): Unit = {
    var committed = false
    while (!committed) {

      TM.beginTransaction(0, context)
      
      try {
        //Executes block and commits
        block.apply(Unit,context)
        committed = TM.commit(context) 
      } 
      catch {
        case _: //Forces a rollback
        TransactionException => context.rollback()
        case e: Exception => {
          committed = TM.commit(context)
          if (committed) //If the exception happens in a fake state, then retry
            throw e
        }
      }
    }
  }
  
  //Without a pre-created Transaction Context
  def experimentAtomic(block: Function2[Unit, Context, Unit]): Unit = {
    var committed = false
    while (!committed) {

      val context = TM.beginTransaction(0)
      
      try {
        //Executes block and commits
        block.apply(Unit,context)
        committed = TM.commit(context) 
      } 
      catch {
        case _: //Forces a rollback
        TransactionException => context.rollback()
        case e: Exception => {
          committed = TM.commit(context)
          if (committed) //If the exception happens in a fake state, then retry
            throw e
        }
      }
    }
  }

}
