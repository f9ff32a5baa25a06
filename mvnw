#!/bin/sh
# Runs Maven 3.9.11 on the JDK 25, fetching Maven from Maven Central with the machine's mvn first.
# The fetch runs outside the project, as the machine's older mvn cannot load its Tycho extension.
set -e
M=$HOME/.m2/apache-maven-3.9.11
if [ ! -x $M/bin/mvn ]; then
	(cd /tmp && mvn -q dependency:copy -Dartifact=org.apache.maven:apache-maven:3.9.11:tar.gz:bin -DoutputDirectory=$HOME/.m2)
	tar xzf $HOME/.m2/apache-maven-3.9.11-bin.tar.gz -C $HOME/.m2
fi
export JAVA_HOME=$(ls -d /usr/lib/jvm/temurin-25-jdk-* | head -1)
exec $M/bin/mvn "$@"
