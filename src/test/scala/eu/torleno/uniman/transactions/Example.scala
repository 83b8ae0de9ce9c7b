package eu.torleno.uniman.transactions

/**
 * A producer adds items through TMLib.atomic; a consumer waits through TMLib.atomicTest until one is there.
 */
object Example {
  var items = List.empty[Int]

  def main(args: Array[String]): Unit = {
    val consumer = new Thread(() => for (_ <- 1 to 3)
      TMLib.atomicTest((_, _) => items.nonEmpty, (_, _) => { println(s"consumed ${items.head}"); items = items.tail }))
    consumer.start()
    for (i <- 1 to 3) TMLib.atomic((_, _) => { items :+= i; println(s"produced $i") })
    consumer.join()
  }
}
