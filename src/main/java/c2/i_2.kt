package c2

typealias i_2 = futures.ResultFuture
