/*
 * Gives Graphs one shared serializer object by passing its generated serializer to
 * EmptyArrayAsNullSerializer.
 */
package com.ixsadex.villes.data.model

object GraphsAsNullableSerializer : EmptyArrayAsNullSerializer<Graphs>(Graphs.serializer())
